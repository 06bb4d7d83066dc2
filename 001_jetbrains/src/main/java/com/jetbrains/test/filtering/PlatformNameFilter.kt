package com.jetbrains.test.filtering

import com.jetbrains.environment.OsInfoProvider
import com.jetbrains.filtering.StringFilter

// filters tests by current platform name
class PlatformNameFilter(
    osInfo: OsInfoProvider = DefaultOsInfoProvider
) : GeneralMetadataFilter(
    "OS",
    osInfo.osName,
    StringFilter.startsBy(osInfo.osName, true)
)
