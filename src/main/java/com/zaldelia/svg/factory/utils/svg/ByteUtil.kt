/*
 * Converts colors, ints and floats to 4-byte arrays and back. Every array except getByteColor's is
 * little-endian. intToBytes and byteToInt are inverse, as are float2byte and byte2float.
 */
package com.zaldelia.svg.factory.utils.svg

object ByteUtil {
    /**
     * Alpha is fixed at 255 and the input's own alpha is dropped; e.g. 0x11223344 gives 22 33 44
     * FF.
     */
    fun getByteColor(color: Int): ByteArray {
        return byteArrayOf((color shr 16).toByte(), (color shr 8).toByte(), color.toByte(), 255.toByte())
    }

    fun intToBytes(n: Int): ByteArray {
        return byteArrayOf(n.toByte(), (n shr 8).toByte(), (n shr 16).toByte(), (n shr 24).toByte())
    }

    fun float2byte(f: Float): ByteArray {
        // 把float转换为byte[]
        val fbit = java.lang.Float.floatToIntBits(f)
        val b = ByteArray(4)
        // Bytes are filled big-endian first, and the swap below makes them little-endian; e.g.
        // 1.0f ends as 00 00 80 3F.
        for (i in 0..3) {
            b[i] = (fbit shr 24 - i * 8).toByte()
        }

        // 翻转数组
        val len = b.size
        // 建立一个与源数组元素类型相同的数组
        val dest = ByteArray(len)
        // 为了防止修改源数组，将源数组拷贝一份副本
        System.arraycopy(b, 0, dest, 0, len)
        var temp: Byte
        // 将顺位第i个与倒数第i个交换
        for (i in 0 until len / 2) {
            temp = dest[i]
            dest[i] = dest[len - i - 1]
            dest[len - i - 1] = temp
        }
        return dest
    }

    fun byte2float(b: ByteArray, index: Int): Float {
        var l: Int
        l = b[index + 0].toInt()
        // Each mask clears the sign extension a negative byte brings in before the next byte is
        // ORed.
        l = l and 0xff
        l = l or ((b[index + 1].toLong() shl 8).toInt())
        l = l and 0xffff
        l = l or ((b[index + 2].toLong() shl 16).toInt())
        l = l and 0xffffff
        l = l or ((b[index + 3].toLong() shl 24).toInt())
        return java.lang.Float.intBitsToFloat(l)
    }

    fun byteToInt(b: ByteArray): Int {
        return (b[3].toInt() shl 24) +
                ((b[2].toInt() and 0xff) shl 16) +
                ((b[1].toInt() and 0xff) shl 8) +
                (b[0].toInt() and 0xff)
    }
}
