package com.jalrevio.runtime.helper.utils

class PropInfo(propName: String, propValue: String) {
    // Capitalised names are kept as the serialized field names
    var PropName: String = propName
    var PropValue: String = propValue

    /**
     * Used for logging only; it is not the serialized form.
     */
    override fun toString(): String {
        return "PropInfo(PropName='$PropName', PropValue='$PropValue')"
    }
}
