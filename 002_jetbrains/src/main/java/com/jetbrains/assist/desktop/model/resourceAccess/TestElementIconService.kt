/*
 * Supplies images for IconProvider items; hasIcon reports availability, and the blocking and
 * suspending getters may return null.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.tests.specification.icons.IconProvider
import java.awt.image.BufferedImage

interface TestElementIconService {
    fun hasIcon(item: IconProvider): Boolean
    fun getIcon(item: IconProvider): BufferedImage?
    suspend fun getIconAsync(item: IconProvider): BufferedImage?
}
