/*
 * Holds the editable fields of a parrot form as Compose state and converts them to and from a flat
 * map. savedValues writes every field plus scope and recordId under string keys. restore reads the
 * fields back only when scope and recordId match. For a missing or wrongly typed entry, restore
 * falls back to the same default the constructor gives that field. A key added on one side
 * therefore needs the matching key and default on the other.
 */
package cn.renridor.android

import androidx.compose.runtime.mutableStateOf

/**
 * scope and recordId are fixed at construction and form the identity that a saved map must match
 * in restore.
 */
class ParrotFormDraft(
    val scope: String,
    val recordId: Int?,
) {
    val name = mutableStateOf("")
    val gender = mutableStateOf("unknown")
    val healthStatus = mutableStateOf("healthy")
    val weightText = mutableStateOf("")
    val ringNumber = mutableStateOf("")
    val notes = mutableStateOf("")
    val birthDate = mutableStateOf("")
    val acquisitionDate = mutableStateOf("")
    val birthPlace = mutableStateOf("")
    val birthPlaceProvince = mutableStateOf("")
    val birthPlaceCity = mutableStateOf("")
    val birthPlaceCounty = mutableStateOf("")
    val color = mutableStateOf("")
    val claimCode = mutableStateOf("")
    val selectedSpeciesID = mutableStateOf<Int?>(null)
    val selectedKeeperID = mutableStateOf<Int?>(null)
    val selectedGroupID = mutableStateOf<Int?>(null)
    /**
     * Starts at -1, an index outside any list, until a stage is set.
     */
    val stageIndex = mutableStateOf(-1)
    val addMode = mutableStateOf(AddParrotMode.Create)
    val selectedSplitIDs = mutableStateOf<Set<String>>(emptySet())
    val photoUri = mutableStateOf<String?>(null)
    val photoFileName = mutableStateOf("parrot.jpg")
    val photoMimeType = mutableStateOf("image/jpeg")

    /**
     * Keeps enums and sets out of the map: addMode is saved by its name and the split set as a
     * list; everything else is a String, Int or null.
     */
    fun savedValues(): Map<String, Any?> = mapOf(
        "scope" to scope,
        "recordId" to recordId,
        "name" to name.value,
        "gender" to gender.value,
        "healthStatus" to healthStatus.value,
        "weightText" to weightText.value,
        "ringNumber" to ringNumber.value,
        "notes" to notes.value,
        "birthDate" to birthDate.value,
        "acquisitionDate" to acquisitionDate.value,
        "birthPlace" to birthPlace.value,
        "birthPlaceProvince" to birthPlaceProvince.value,
        "birthPlaceCity" to birthPlaceCity.value,
        "birthPlaceCounty" to birthPlaceCounty.value,
        "color" to color.value,
        "claimCode" to claimCode.value,
        "selectedSpeciesID" to selectedSpeciesID.value,
        "selectedKeeperID" to selectedKeeperID.value,
        "selectedGroupID" to selectedGroupID.value,
        "stageIndex" to stageIndex.value,
        "addMode" to addMode.value.name,
        "selectedSplitIDs" to selectedSplitIDs.value.toList(),
        "photoUri" to photoUri.value,
        "photoFileName" to photoFileName.value,
        "photoMimeType" to photoMimeType.value,
    )

    companion object {
        // Returns a new draft filled from the map, or null on a mismatch. A null recordId matches
        // both a stored null and an absent key, since a lookup of a missing key also yields null.
        // A wrongly typed entry falls back to the default; for example, a stored Long under
        // stageIndex restores as -1.
        fun restore(values: Map<String, Any?>, scope: String, recordId: Int?): ParrotFormDraft? {
            // Saved values that belong to another scope or record are discarded.
            if (values["scope"] != scope || values["recordId"] != recordId) return null
            return ParrotFormDraft(scope, recordId).also { draft ->
                draft.name.value = values["name"] as? String ?: ""
                draft.gender.value = values["gender"] as? String ?: "unknown"
                draft.healthStatus.value = values["healthStatus"] as? String ?: "healthy"
                draft.weightText.value = values["weightText"] as? String ?: ""
                draft.ringNumber.value = values["ringNumber"] as? String ?: ""
                draft.notes.value = values["notes"] as? String ?: ""
                draft.birthDate.value = values["birthDate"] as? String ?: ""
                draft.acquisitionDate.value = values["acquisitionDate"] as? String ?: ""
                draft.birthPlace.value = values["birthPlace"] as? String ?: ""
                draft.birthPlaceProvince.value = values["birthPlaceProvince"] as? String ?: ""
                draft.birthPlaceCity.value = values["birthPlaceCity"] as? String ?: ""
                draft.birthPlaceCounty.value = values["birthPlaceCounty"] as? String ?: ""
                draft.color.value = values["color"] as? String ?: ""
                draft.claimCode.value = values["claimCode"] as? String ?: ""
                // IDs have no fallback beyond null, so anything other than an Int restores the
                // same as the initial value.
                draft.selectedSpeciesID.value = values["selectedSpeciesID"] as? Int
                draft.selectedKeeperID.value = values["selectedKeeperID"] as? Int
                draft.selectedGroupID.value = values["selectedGroupID"] as? Int
                draft.stageIndex.value = values["stageIndex"] as? Int ?: -1
                // Compares the stored name with each entry, so an unknown or missing name yields
                // Create.
                draft.addMode.value = AddParrotMode.entries.firstOrNull {
                    it.name == values["addMode"]
                } ?: AddParrotMode.Create
                // Non-String elements are dropped and duplicates collapse, while a missing list
                // gives an empty set.
                draft.selectedSplitIDs.value = (values["selectedSplitIDs"] as? List<*>)
                    ?.filterIsInstance<String>()
                    ?.toSet()
                    .orEmpty()
                // photoUri may restore as null, whereas the file name and MIME type fall back to
                // parrot.jpg and image/jpeg.
                draft.photoUri.value = values["photoUri"] as? String
                draft.photoFileName.value = values["photoFileName"] as? String ?: "parrot.jpg"
                draft.photoMimeType.value = values["photoMimeType"] as? String ?: "image/jpeg"
            }
        }
    }
}
