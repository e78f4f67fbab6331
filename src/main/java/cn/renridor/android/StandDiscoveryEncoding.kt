package cn.renridor.android

// Which advertising shape carried a discovery candidate.
enum class StandDiscoveryEncoding { SERVICE_DATA, MARKER_V1, CANDIDATE_V1 }
