package scheduler

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.jvm.internal.Ref

/**
 * Task queue made of a single "last scheduled" slot in front of a fixed-size ring buffer.
 */
class WorkQueue {

    /**
     * Typed Any? because the field updater is built for Any::class.java.
     */
    @Volatile
    private var `lastScheduledTask$volatile`: Any? = null

    private val buffer = AtomicReferenceArray<ScheduledTask<*>?>(BUFFER_CAPACITY)

    @Volatile
    private var `producerIndex$volatile` = 0

    @Volatile
    private var `consumerIndex$volatile` = 0

    // Counts the number of 'blocking' tasks in buffer
    @Volatile
    private var `blockingTasksInBuffer$volatile` = 0

    /**
     * Number of tasks in the buffer plus the last scheduled task, if any
     */
    val size: Int
        get() = if (lastScheduledTaskUpdater.get(this) != null) bufferSize() + 1 else bufferSize()

    /**
     * Retrieves and removes head of queue or returns `null` if queue is empty
     */
    fun poll(): ScheduledTask<*>? =
        lastScheduledTaskUpdater.getAndSet(this, null) as ScheduledTask<*>? ?: pollBuffer()

    /**
     * Takes a task matching [tasksMode] into [ref] and returns [TASK_STOLEN],
     * otherwise returns [NOTHING_TO_STEAL] or the time to wait until the last scheduled task may be taken.
     */
    fun poll(tasksMode: Int, ref: Ref.ObjectRef<ScheduledTask<*>?>): Long {
        // Fair mode (3) accepts both kinds of task, so it takes the plain head of the buffer.
        val task = if (tasksMode == TASKS_MODE_FAIR) pollBuffer() else pollBy(tasksMode)
        if (task != null) {
            ref.element = task
            return TASK_STOLEN
        }
        return tryPoll(tasksMode, ref)
    }

    /**
     * Retrieves and removes a task with the `blocking` flag, if one exists
     */
    fun pollBlockingTask(): ScheduledTask<*>? = pollMatching(true)

    /**
     * Tries to add element to buffer or returns immediately if it is overflown.
     * In the last case, task is returned.
     */
    fun add(task: ScheduledTask<*>, fair: Boolean): ScheduledTask<*>? = when {
        // A fair add goes straight to the buffer. Otherwise the new task takes the last-scheduled
        // slot, and the task it displaces goes to the buffer.
        fair -> addInternal(task)
        else -> (lastScheduledTaskUpdater.getAndSet(this, task) as ScheduledTask<*>?)?.let { t ->
            addInternal(t)
        }
    }

    private fun addInternal(task: ScheduledTask<*>): ScheduledTask<*>? {
        // One slot is kept spare, so the buffer holds at most 127 tasks. On overflow the task is
        // handed back to the caller.
        if (bufferSize() == BUFFER_CAPACITY - 1) return task
        // Counted before the task is visible, so the counter never reads lower than the blocking
        // tasks a consumer can find.
        if (task.shouldOffloadToBlockingDispatcher) blockingTasksUpdater.incrementAndGet(this)
        // Indices only grow and may wrap. Masking maps them into 128 slots, for example index 130
        // to slot 2.
        val modMask = producerIndexUpdater.get(this) and BUFFER_CAPACITY_MASK
        // Spin until the slot is cleared by a concurrent consumer
        while (buffer[modMask] != null) {
            Thread.yield()
        }
        // The task is stored before the producer index moves, so a consumer that sees the new
        // index finds the task.
        buffer.lazySet(modMask, task)
        producerIndexUpdater.incrementAndGet(this)
        return null
    }

    // Called from the consumers
    private fun pollBuffer(): ScheduledTask<*>? {
        while (true) {
            val consumerIndex = consumerIndexUpdater.get(this)
            val producerIndex = producerIndexUpdater.get(this)
            // Comparing by difference stays correct after the int indices overflow.
            if (consumerIndex - producerIndex == 0) return null // Buffer is empty
            val modMask = consumerIndex and BUFFER_CAPACITY_MASK
            if (consumerIndexUpdater.compareAndSet(this, consumerIndex, consumerIndex + 1)) {
                // A null slot was already removed by takeAt, so skip to the next index.
                val task = buffer.getAndSet(modMask, null) ?: continue
                decrementIfBlocking(task)
                return task
            }
        }
    }

    // Returns true if a task was handed to the consumer
    private fun pollTo(consumer: TaskConsumer): Boolean {
        val task = pollBuffer() ?: return false
        consumer.consume(task)
        return true
    }

    // When consuming blocking tasks, decrement the blocking tasks counter
    private fun decrementIfBlocking(task: ScheduledTask<*>?) {
        if (task != null && task.shouldOffloadToBlockingDispatcher) blockingTasksUpdater.decrementAndGet(this)
    }

    /**
     * Scans the buffer from the head for a task whose `blocking` flag matches [tasksMode]
     */
    private fun pollBy(tasksMode: Int): ScheduledTask<*>? {
        var consumerIdx = consumerIndexUpdater.get(this)
        val producerIdx = producerIndexUpdater.get(this)
        val onlyBlocking = tasksMode == TASKS_MODE_BLOCKING
        while (consumerIdx != producerIdx) {
            // Stop scanning once no blocking tasks are left anywhere in the buffer.
            if (onlyBlocking && blockingTasksUpdater.get(this) == 0) return null
            // Slots emptied here stay in place. pollBuffer later steps over them.
            takeAt(consumerIdx++, onlyBlocking)?.let { return it }
        }
        return null
    }

    /**
     * Takes the last scheduled task if its `blocking` flag matches [onlyBlocking],
     * otherwise scans the buffer from the tail
     */
    private fun pollMatching(onlyBlocking: Boolean): ScheduledTask<*>? {
        while (true) {
            val task = lastScheduledTaskUpdater.get(this) as ScheduledTask<*>?
            if (task == null || task.shouldOffloadToBlockingDispatcher != onlyBlocking) {
                val consumerIdx = consumerIndexUpdater.get(this)
                var producerIdx = producerIndexUpdater.get(this)
                while (consumerIdx != producerIdx) {
                    if (onlyBlocking && blockingTasksUpdater.get(this) == 0) return null
                    // Scans from the newest task backwards.
                    takeAt(--producerIdx, onlyBlocking)?.let { return it }
                }
                return null
            }
            if (lastScheduledTaskUpdater.compareAndSet(this, task, null)) return task
        }
    }

    /**
     * Tries to take the last scheduled task if it matches [tasksMode] and has waited long enough
     */
    private fun tryPoll(
        tasksMode: Int,
        task: Ref.ObjectRef<ScheduledTask<*>?>
    ): Long {
        while (true) {
            val lastValue = lastScheduledTaskUpdater.get(this) as ScheduledTask<*>? ?: return NOTHING_TO_STEAL
            // Bit 1 of the mode accepts blocking tasks, bit 2 the others
            if (((if (lastValue.shouldOffloadToBlockingDispatcher) 1 else 2) and tasksMode) == 0) return NOTHING_TO_STEAL

            // Has the task aged enough?
            val time = SchedulerTime.schedulerTimeSource.nanoTime()
            val staleness = time - lastValue.submissionTime
            // A task that is too fresh stays put, and the caller gets the nanoseconds left to
            // wait.
            if (staleness < SchedulerTime.taskStalenessThresholdNs) {
                return SchedulerTime.taskStalenessThresholdNs - staleness
            }
            if (lastScheduledTaskUpdater.compareAndSet(this, lastValue, null)) {
                task.element = lastValue
                return TASK_STOLEN
            }
            // CAS failed -> retry from the very beginning
        }
    }

    /**
     * Returns buffer size at the given moment, not synchronized.
     */
    private fun bufferSize() =
        producerIndexUpdater.get(this) - consumerIndexUpdater.get(this)

    /**
     * Moves all elements from this queue to the given consumer
     */
    fun drainAll(consumer: TaskConsumer) {
        (lastScheduledTaskUpdater.getAndSet(this, null) as ScheduledTask<*>?)?.let { consumer.consume(it) }
        // Repeats until the buffer reads empty.
        while (pollTo(consumer)) {
        }
    }

    /**
     * Removes the task at [index] if its `blocking` flag equals [data]
     */
    private fun takeAt(
        index: Int,
        data: Boolean
    ): ScheduledTask<*>? {
        val modMask = index and BUFFER_CAPACITY_MASK
        val task = buffer.get(modMask)
        if (task != null && task.shouldOffloadToBlockingDispatcher == data && buffer.compareAndSet(modMask, task, null)) {
            // Only a blocking task was taken when data is true, so only then is the counter
            // decremented.
            if (data) blockingTasksUpdater.decrementAndGet(this)
            return task
        }
        return null
    }

    private companion object {
        /**
         * The capacity must be a power of two, with the mask equal to capacity - 1.
         */
        private const val BUFFER_CAPACITY = 128
        private const val BUFFER_CAPACITY_MASK = 127
        private const val TASKS_MODE_BLOCKING = 1
        private const val TASKS_MODE_FAIR = 3
        /**
         * Both are negative, so they never collide with a wait time, which is always positive.
         */
        private const val TASK_STOLEN = -1L
        private const val NOTHING_TO_STEAL = -2L

        /**
         * The field names must match the backing fields exactly, or building the updater fails at
         * runtime.
         */
        private val lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(
            WorkQueue::class.java,
            Any::class.java,
            "lastScheduledTask\$volatile"
        )

        private val producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(
            WorkQueue::class.java,
            "producerIndex\$volatile"
        )

        private val consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(
            WorkQueue::class.java,
            "consumerIndex\$volatile"
        )

        private val blockingTasksUpdater = AtomicIntegerFieldUpdater.newUpdater(
            WorkQueue::class.java,
            "blockingTasksInBuffer\$volatile"
        )
    }
}
