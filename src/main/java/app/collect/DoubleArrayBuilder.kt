/*
 * Collects doubles into a growing buffer: capacity counts the filled slots, if__2 reallocates when
 * the buffer is smaller than a requested size, and do__2 returns the values trimmed to that count.
 */
package app.collect

import app.collect.k2_2
import ranges.e_2

class DoubleArrayBuilder(bufferWithData: DoubleArray) : k2_2() {
    
    private var buffer: DoubleArray = bufferWithData
    private var capacity: Int = bufferWithData.size
    
    init {
        if__2(10)
    }
    
    
    fun append(d: Double) {
        if__2()
        buffer[capacity++] = d
    }
    
    override fun do__2(): DoubleArray {
        // Copies only the first capacity slots, so unused buffer space is dropped.
        return buffer.copyOf(new_())
    }
    
    override fun new_(): Int {
        return capacity
    }
    
    override fun if__2(newCapacity: Int) {
        if (buffer.size < newCapacity) {
            buffer = buffer.copyOf(e_2.if__2(newCapacity, buffer.size * 2))
        }
    }
}
