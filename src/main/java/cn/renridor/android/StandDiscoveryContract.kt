/*
 * Describes how a stand is recognized during discovery; the encoding picks both the scan window (8
 * s for SERVICE_DATA, 12 s otherwise) and the match rule. SERVICE_DATA looks only at the payload,
 * while the two V1 encodings look only at the service list and are built by the companion
 * factories.
 */
package cn.renridor.android

import java.util.UUID

data class StandDiscoveryContract(
    val service: UUID,
    val version: Byte,
    val encoding: StandDiscoveryEncoding = StandDiscoveryEncoding.SERVICE_DATA,
) {
    val scanWindowMillis: Long
        get() = if (encoding == StandDiscoveryEncoding.SERVICE_DATA) 8_000L else 12_000L

    /**
     * True only for exactly two bytes, version then 0x01; a null payload gives false.
     */
    fun isPureAddable(payload: ByteArray?): Boolean =
        payload?.contentEquals(byteArrayOf(version, 0x01)) == true

    fun matchesAdvertisement(services: List<UUID>?, payload: ByteArray?): Boolean =
        when (encoding) {
            StandDiscoveryEncoding.SERVICE_DATA -> isPureAddable(payload)
            // Also requires the contract's own service to be the companion UUID and the advertised
            // list to hold that UUID alone.
            StandDiscoveryEncoding.CANDIDATE_V1 ->
                version == 0x01.toByte() && service == candidateV1UUID &&
                    services == listOf(candidateV1UUID)
            StandDiscoveryEncoding.MARKER_V1 ->
                version == 0x01.toByte() && service == markerV1UUID &&
                    services == listOf(markerV1UUID)
        }

    companion object {
        val candidateV1UUID: UUID = UUID.fromString("6E9B0C42-9D76-4F53-A381-0B87E2D4C615")
        val markerV1UUID: UUID = UUID.fromString("48A2EF8C-6F29-42E1-9A57-8545D1D3D466")
        fun experimentalCandidateV1() = StandDiscoveryContract(
            candidateV1UUID,
            0x01,
            StandDiscoveryEncoding.CANDIDATE_V1,
        )
        fun experimentalMarkerV1() = StandDiscoveryContract(
            markerV1UUID,
            0x01,
            StandDiscoveryEncoding.MARKER_V1,
        )
    }
}
