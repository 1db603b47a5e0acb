/*
 * Builds an ExecutorHolder around the Executor that the resolver returns for one qualified key,
 * with the qualifier chosen by the integer type. The four shared companion instances cover types 0
 * to 3, and create looks up and casts the executor again on every call.
 */
package app.di

import app.component.ComponentFactory
import app.component.DependencyResolver
import app.component.QualifiedKey
import app.executor.ExecutorHolder
import app.qualifier.BackgroundQualifier
import app.qualifier.BlockingQualifier
import app.qualifier.LightweightQualifier
import app.qualifier.UiQualifier
import java.util.concurrent.Executor

/**
 * Factory for creating [ExecutorHolder] instances.
 *
 * Each instance wraps the executor registered under one of the qualifiers
 * [BlockingQualifier], [LightweightQualifier], [UiQualifier] or [BackgroundQualifier].
 */
class ExecutorFactory(@JvmField val type: Int) : ComponentFactory<Any> {
    companion object {
        @JvmField
        val BLOCKING = ExecutorFactory(0)

        @JvmField
        val LIGHTWEIGHT = ExecutorFactory(1)

        @JvmField
        val UI = ExecutorFactory(2)

        @JvmField
        val BACKGROUND = ExecutorFactory(3)
    }

    override fun create(resolver: DependencyResolver): Any {
        // Any type other than 0, 1 or 2 falls to the background qualifier, not only 3; the cast
        // fails if the resolved object is not an Executor.
        return when (type) {
            0 -> ExecutorHolder(resolver.getByKey(QualifiedKey(BlockingQualifier::class.java, Executor::class.java)) as Executor)
            1 -> ExecutorHolder(resolver.getByKey(QualifiedKey(LightweightQualifier::class.java, Executor::class.java)) as Executor)
            2 -> ExecutorHolder(resolver.getByKey(QualifiedKey(UiQualifier::class.java, Executor::class.java)) as Executor)
            else -> ExecutorHolder(resolver.getByKey(QualifiedKey(BackgroundQualifier::class.java, Executor::class.java)) as Executor)
        }
    }
}
