/*
 * Checks "OS" metadata against the current OS name using StringFilter.startsBy. Items without that
 * key pass.
 */
package com.jetbrains.test.filtering

import com.jetbrains.environment.OsInfoProvider
import com.jetbrains.filtering.StringFilter

internal class PlatformNameFilter(
  osInfo: OsInfoProvider = DefaultOsInfoProvider
) : GeneralMetadataFilter("OS", osInfo.osName, StringFilter.startsBy(osInfo.osName, true))
