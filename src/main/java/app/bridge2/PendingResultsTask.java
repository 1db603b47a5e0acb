/*
 * Completes one of three pending results held on an AudioDeviceHandler and then clears that slot,
 * with kind choosing select, volume or reset.
 */
package app.bridge2;

public final class PendingResultsTask implements Runnable {
    public final int kind;
    public final AudioDeviceHandler results;
    
    
    public PendingResultsTask(AudioDeviceHandler results, int kind) {
        this.kind = kind;
        this.results = results;
    }
    
    
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AudioDeviceHandler results = this.results;
                
                // The reply carries selectedDevice as it stands when the task runs, not as it was
                // when the task was posted.
                results.selectResult.success(results.selectedDevice);
                
                // Nulling the slot marks the request as answered; running the same kind again
                // before a new result is stored would dereference null.
                results.selectResult = null;
                break;
            case 1:
                results = this.results;
                
                results.volumeResult.success(null);
                
                results.volumeResult = null;
                break;
            default:
                results = this.results;
                
                results.resetResult.success(null);
                
                results.resetResult = null;
        }
    }
}
