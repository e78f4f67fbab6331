package cn.renridor.android

data class PairingCalculationOutput(val results: List<PairingResult>, val male: List<PairingResult>, val female: List<PairingResult>)
