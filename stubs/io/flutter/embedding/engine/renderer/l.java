/*
 * Stand-in for Flutter's engine texture registry (io.flutter.embedding.engine.renderer): the
 * plugin only passes it on to the call handlers.
 */
package io.flutter.embedding.engine.renderer;

public interface l {
}
