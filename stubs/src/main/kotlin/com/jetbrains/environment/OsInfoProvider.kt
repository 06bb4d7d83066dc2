// Stand-in for the environment information library: only what this project calls.
package com.jetbrains.environment

interface OsInfoProvider {
    val osName: String
}
