/*
 * Keeps one nullable string for the whole process until it is replaced or cleared.
 */
package tv.huan.xapk

object StringHolder {

    private var value: String? = null

    fun setValue(newValue: String?) {
        value = newValue
    }

    fun getValue(): String? = value

    fun clear() {
        value = null
    }
}
