// Stand-in for the settings of a connection to an external test management service: only what this project calls.
package com.jetbrains.connections

data class ConnectionSettings(val serviceId: String, val url: String)
