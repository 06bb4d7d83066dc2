/*
 * Checks the item filter that the application container builds from its parameters: tag filters,
 * metadata filters, metadata pairs passed in the protocol URI, and the machine's OS. Each test
 * takes a fresh filter from a TestContainer, builds test cases with tags and metadata, and
 * compares the indexes of the ones that pass.
 */
package com.jetbrains.test.filtering

import com.jetbrains.JetBrainsProtocolUri
import com.jetbrains.TestContainer
import com.jetbrains.TestParameters
import com.jetbrains.assist.instance
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.steps.manual.TestCaseAction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FilterTest {
    /**
     * The URI pairs reach the filter only through JetBrainsProtocolUri in the parameters; the
     * tests below show they act like metadata filters.
     */
    private fun filter(tags: List<String> = emptyList(), metadata: List<Pair<String, String>> = emptyList(), uri: List<Pair<String, String>> = emptyList()) =
        TestContainer(TestParameters(predefinedTagFilters = tags, predefinedMetadataFilters = metadata, passedJetBrainsProtocolUri = JetBrainsProtocolUri(uri)))
            .instance<BundleItemsFilter>()

    private fun item(vararg tags: String, metadata: Map<String, String> = emptyMap()) =
        TestCase("Item").apply { tag(*tags); metadata.forEach { (key, value) -> metadata(key, value) } }

    /** Which of [items] pass [filter], as their indexes. */
    private fun passing(filter: BundleItemsFilter, vararg items: TestCase) = items.indices.filter { filter.filter(items[it]) }

    @Test
    fun `the container's filter keeps the items that the application's tags and metadata select`() {
        val filter = filter(tags = listOf("smoke"), metadata = listOf("Area" to "ui"), uri = listOf("Priority" to "high"))
        val items = arrayOf(
            item("smoke", metadata = mapOf("Area" to "ui", "Priority" to "high")),
            item("regression", metadata = mapOf("Area" to "ui", "Priority" to "high")),
            item("smoke", metadata = mapOf("Area" to "core", "Priority" to "high")),
            item("smoke", metadata = mapOf("Area" to "ui", "Priority" to "low")),
        )
        // Item 1 fails on its tag, item 2 on Area from the metadata filter and item 3 on Priority
        // from the URI, so an item must pass all three sources.
        assertEquals(listOf(0), passing(filter, *items))
        // an element that provides neither tags nor metadata passes
        assertTrue(filter.filter(TestCaseAction("A step")))
    }

    @Test
    fun `every tag filter needs an exactly matching tag, ignoring case, and a blank one passes all`() {
        val filter = filter(tags = listOf("smoke", "UI", " "))
        // Case is ignored but a tag must match whole. Smoke and ui pass, smoke alone lacks UI,
        // smoker is not smoke, and the blank filter rejects nothing.
        assertEquals(
            listOf(0, 1),
            passing(filter, item("Smoke", "ui"), item("ui", "extra", "SMOKE"), item("smoke"), item("smoker", "ui"), item())
        )
        // With only a blank filter, even an item without tags passes.
        assertEquals(listOf(0), passing(filter(tags = listOf("")), item()))
    }

    @Test
    fun `metadata filters find the key ignoring case, take comma-separated values and pass items without the key`() {
        val filter = filter(metadata = listOf("area" to "UI"))
        // The value is split at commas and any part may match: core,Ui passes, while core,uix
        // fails because uix is not ui.
        assertEquals(
            listOf(0, 1, 2, 4),
            passing(
                filter,
                item(metadata = mapOf("area" to "ui")),
                item(metadata = mapOf("AREA" to "core,Ui")),
                item(metadata = mapOf("Other" to "x")),
                item(metadata = mapOf("Area" to "core,uix")),
                item(),
            )
        )
        // a blank value only asks for the key
        val keyOnly = filter(uri = listOf("Area" to ""))
        // Unlike a named value, an empty one rejects an item that lacks the key, so index 2 fails.
        assertEquals(listOf(0, 1), passing(keyOnly, item(metadata = mapOf("area" to "core")), item(metadata = mapOf("Area" to "")), item()))
        // a blank key asks for nothing
        assertEquals(listOf(0), passing(filter(uri = listOf("" to "ui")), item()))
    }

    @Test
    fun `the OS key must name this machine's system`() {
        val os = DefaultOsInfoProvider.osName
        val filter = filter()
        // No OS filter is passed in, yet OS metadata is still checked. Each value must start with
        // this machine's OS name, ignoring case, so os-x64 passes, while nosuchos and a name one
        // character short fail.
        assertEquals(
            listOf(0, 1, 2, 3),
            passing(
                filter,
                item(metadata = mapOf("OS" to os)),
                item(metadata = mapOf("os" to "nosuchos," + os.uppercase())),
                item(metadata = mapOf("Area" to "ui")),
                // values that start with this machine's OS name
                item(metadata = mapOf("OS" to os + "-x64")),
                item(metadata = mapOf("OS" to "nosuchos")),
                item(metadata = mapOf("OS" to os.dropLast(1))),
            )
        )
    }
}
