/*
 * Exercises the settings service from a test container over a per-test Preferences store. Typed
 * values are written, read back through a second service, cleared with null, and encoded with a
 * serializer the test registers. Further tests cover several behaviours: unset global String keys
 * falling back to system properties, over-long keys being stored under a class's package node, the
 * two failure kinds for unreadable values, property delegates that take key names from property
 * names, and the process-wide options registry. The store is removed after each test, so no value
 * carries into the next one.
 */
package com.jetbrains

import com.jetbrains.assist.instance
import com.jetbrains.settings.engine.NotSupportedSettingsKeyException
import com.jetbrains.settings.engine.OptionValueDecodingException
import com.jetbrains.settings.engine.OptionValueSerializationException
import com.jetbrains.settings.engine.SettingKey
import com.jetbrains.settings.engine.SettingProperty
import com.jetbrains.settings.engine.SettingValue
import com.jetbrains.settings.engine.SettingsService
import com.jetbrains.settings.engine.getValue
import com.jetbrains.settings.engine.getValueOrDefault
import com.jetbrains.settings.engine.globalKeys
import com.jetbrains.settings.engine.globalProperties
import com.jetbrains.settings.engine.globalSettingKeys
import com.jetbrains.settings.engine.globalValues
import com.jetbrains.settings.engine.isGlobal
import com.jetbrains.settings.engine.modifyValue
import com.jetbrains.settings.engine.privateProperties
import com.jetbrains.settings.engine.privateSettingKeys
import com.jetbrains.settings.engine.privateValues
import com.jetbrains.settings.engine.setValue
import com.jetbrains.settings.engine.settingKey
import com.jetbrains.settings.engine.updateValue
import com.jetbrains.settings.model.DefaultOptionsSection
import com.jetbrains.settings.model.OptionsRegistry
import com.jetbrains.settings.model.OptionsSection
import com.jetbrains.settings.model.StaticOptionsRegistry
import com.jetbrains.settings.model.StringOptionFieldDescriptor
import com.jetbrains.user.UserInformationService
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon
import java.util.UUID
import java.util.prefs.Preferences
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * width is a var so the modifyValue block in the property test can change a stored instance in
 * place; the class is both kotlinx-serializable and java.io.Serializable.
 */
@Serializable
private data class StoredWindow(var width: Int, val title: String) : java.io.Serializable

/** A serializer that only the application supplies, through the serialization service. */
private object UuidAsText : KSerializer<UUID> {
    override val descriptor = PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING)
    /**
     * Encodes a UUID as its canonical text; deserialize parses that text back with
     * UUID.fromString, which throws IllegalArgumentException on malformed input.
     */
    override fun serialize(encoder: Encoder, value: UUID) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): UUID = UUID.fromString(decoder.decodeString())
}

class SettingsTest {
    /**
     * JUnit creates a new instance per test method by default, so each test gets its own
     * PrivatePreferences.
     */
    private val preferences = PrivatePreferences()
    /**
     * The first test calls this twice to show that a second service over the same preferences sees
     * what the first one stored.
     */
    private fun settings() = preferences.container().instance<SettingsService>()

    @AfterEach
    fun removePreferences() = preferences.remove()

    @Test
    fun `the container's settings service keeps typed values, also for a new service over the same preferences`() {
        val settings = settings()
        val window = settingKey<StoredWindow>("ui", "window")
        val text = settingKey<String>("ui", "text")
        // An unset key reads as null rather than throwing.
        assertNull(settings.getOptionValue(window))
        settings.setOptionValue(window, StoredWindow(640, "Main"))
        settings.setOptionValue(text, "---unspecified---")
        val again = settings()
        assertEquals(StoredWindow(640, "Main"), again.getOptionValue(window))
        assertEquals("---unspecified---", again.getOptionValue(text))
        // Clearing through one service is seen at once by the other, so neither service keeps its
        // own copy of the value.
        settings.setOptionValue(window, null)
        assertNull(again.getOptionValue(window))

        // UuidAsText is registered as the contextual serializer for UUID through the service's
        // serialization service; the UUID key below is encoded with it.
        settings.getSerializationService().defineSerializers { contextual(UUID::class, UuidAsText) }
        val id = UUID.randomUUID()
        settings.setOptionValue(settingKey<UUID>("ui", "id"), id)
        assertEquals(id, settings.getOptionValue(settingKey<UUID>("ui", "id")))
    }

    @Test
    fun `only an unset global String key falls back to the system property of its name`() {
        // A random property name keeps the test clear of any existing system property; the finally
        // block removes it again.
        val name = "settings-test.${UUID.randomUUID()}"
        System.setProperty(name, "7")
        try {
            val settings = settings()
            // Section "" makes the key global, and only a global String key reads the system
            // property.
            val global = settingKey<String>("", name)
            assertEquals("7", settings.getOptionValue(global))
            // The same name under a private section, or as a global Int key, still reads null.
            assertNull(settings.getOptionValue(settingKey<String>("ui", name)))
            assertNull(settings.getOptionValue(settingKey<Int>("", name)))
            settings.setOptionValue(global, "stored")
            assertEquals("stored", settings.getOptionValue(global))
            settings.setOptionValue(global, null)
            // With the stored value cleared, the fallback to the system property value "7"
            // returns.
            assertEquals("7", settings.getOptionValue(global))
        } finally {
            System.clearProperty(name)
        }
    }

    @Test
    fun `a key too long for one Preferences key is stored by name under the package node of its section's class`() {
        // This container writes to the real user Preferences tree, which is why the finally block
        // removes the entry itself.
        val settings = TestContainer().instance<SettingsService>()
        // The name is 5 + 36 + 1 = 42 characters padded with x to 60. Together with the
        // 26-character section com.jetbrains.SettingsTest, it exceeds Preferences.MAX_KEY_LENGTH
        // (80), so the value is stored by name alone under the package node.
        val name = "long-${UUID.randomUUID()}-".padEnd(60, 'x')
        val key = settingKey<Int>(SettingsTest::class.java.name, name)
        val node = Preferences.userNodeForPackage(SettingsTest::class.java)
        try {
            settings.setOptionValue(key, 42)
            assertEquals("42", node.get(name, null))
            // A service from a separate container reads the stored text back as the Int 42.
            assertEquals(42, TestContainer().instance<SettingsService>().getOptionValue(key))
        } finally {
            node.remove(name)
        }
        // This section names no loadable class, so there is no package node to fall back on; both
        // reading and writing throw.
        val notAClass = settingKey<Int>("no.such.package.SectionName", name)
        assertThrows(NotSupportedSettingsKeyException::class.java) { settings.getOptionValue(notAClass) }
        assertThrows(NotSupportedSettingsKeyException::class.java) { settings.setOptionValue(notAClass, 1) }
        // An 81-character name cannot be a Preferences key even in the global section.
        val nameTooLong = settingKey<Int>("", "x".repeat(Preferences.MAX_KEY_LENGTH + 1))
        assertThrows(NotSupportedSettingsKeyException::class.java) { settings.getOptionValue(nameTooLong) }
    }

    @Test
    fun `a stored value that does not decode as the key's type fails`() {
        val settings = settings()
        // The same key name is then read under three other types to get each failure.
        settings.setOptionValue(settingKey<String>("ui", "value"), "abc")
        val failure = assertThrows(OptionValueDecodingException::class.java) { settings.getOptionValue(settingKey<Int>("ui", "value")) }
        // obtainedValue carries the raw stored text: the JSON string form of abc, quotes included.
        assertEquals("\"abc\"", failure.obtainedValue)
        assertThrows(OptionValueDecodingException::class.java) { settings.getOptionValue(settingKey<StoredWindow>("ui", "value")) }
        // StringBuilder has no serializer, so the failure is a serialization exception rather than
        // a decoding one. This separates a missing serializer from bad stored data.
        assertThrows(OptionValueSerializationException::class.java) { settings.getOptionValue(settingKey<StringBuilder>("ui", "value")) }
    }

    /**
     * Each delegate names its key after the property. Global ones use section "", and private ones
     * use the qualified name of Holder. count is read through the service itself as a nullable
     * Int.
     */
    private class Holder(service: SettingsService) {
        val globalKey: SettingKey<Int> by globalSettingKeys()
        val privateKey: SettingKey<Int> by privateSettingKeys()
        val serviceKey: SettingKey<Int> by service.globalKeys()
        val count: Int? by service
        val shared: SettingProperty<Int> by service.globalProperties()
        val sharedValue: SettingValue<Int> by service.globalValues()
        val own: SettingProperty<StoredWindow> by service.privateProperties()
        val ownValue: SettingValue<Int> by service.privateValues()
    }

    @Test
    fun `the key helpers and the service's delegates name global and private keys`() {
        val settings = settings()
        val holder = Holder(settings)
        // For this nested class the section is com.jetbrains.SettingsTest.Holder.
        val section = Holder::class.qualifiedName!!
        assertEquals(SettingKey("", "globalKey", Int::class), holder.globalKey)
        assertEquals(SettingKey("", "serviceKey", Int::class), holder.serviceKey)
        assertEquals(settingKey<Int>(section, "privateKey"), holder.privateKey)
        assertTrue(holder.globalKey.isGlobal)
        assertFalse(holder.privateKey.isGlobal)
        assertEquals(listOf(settingKey<Int>("", "shared"), settingKey<Int>("", "sharedValue")), listOf(holder.shared.key, holder.sharedValue.key))
        assertEquals(listOf(settingKey<StoredWindow>(section, "own"), settingKey<Int>(section, "ownValue")), listOf(holder.own.key, holder.ownValue.key))

        assertNull(holder.count)
        // setValue finds the key from the holder's class and the property name. The delegated read
        // of count then returns 3 from the store.
        settings.setValue(holder, Holder::count, 3)
        assertEquals(3, settings.getOptionValue(settingKey<Int>(section, "count")))
        assertEquals(3, holder.count)
        // A value written by key is seen through the SettingValue delegate bound to that key.
        settings.setOptionValue(holder.sharedValue.key, 4)
        assertEquals(4, holder.sharedValue.valueOrNull)
    }

    @Test
    fun `a setting property is updated, modified and read with a default`() {
        val settings = settings()
        val property = Holder(settings).shared
        // The default 5 is only returned, not stored, as the next assertion shows.
        assertEquals(5, settings.getValueOrDefault(property.key) { 5 })
        assertNull(property.valueOrNull)
        // Unset, so the transform starts from the default: 1 + 1 = 2. The next call starts from
        // the stored 2, giving 2 * 10 = 20, and ignores its default.
        property.updateValue(1) { it + 1 }
        // A new service confirms that the update was persisted, not only held by the property.
        assertEquals(2, settings().getOptionValue(property.key))
        property.updateValue(1) { it * 10 }
        assertEquals(20, property.valueOrNull)
        assertEquals(20, settings.getValueOrDefault(property.key) { 5 })
        // A transform that returns null clears the stored value.
        property.updateValue { null }
        assertNull(property.valueOrNull)

        val window = Holder(settings).own
        // Unset, so the default (1, "Main") is mutated to width 2 and stored. The next call
        // mutates the stored (2, "Main") to 3 and ignores the default titled Other.
        window.modifyValue(StoredWindow(1, "Main")) { width += 1 }
        assertEquals(StoredWindow(2, "Main"), window.valueOrNull)
        window.modifyValue(StoredWindow(1, "Other")) { width += 1 }
        assertEquals(StoredWindow(3, "Main"), window.valueOrNull)
    }

    /**
     * A minimal OptionsSection used only to register test descriptors.
     */
    private object TestSection : OptionsSection {
        override val icon = FontAwesomeIcon.COG
        override val title = "Tests"
    }

    @Test
    fun `the user information registers its fields in the static registry under keys private to its class`() {
        val container = TestContainer()
        container.kodein
        val registry = container.instance<OptionsRegistry>()
        // The container hands out the process-wide StaticOptionsRegistry object, so registrations
        // from every container in the run meet in one place.
        assertSame(StaticOptionsRegistry, registry)
        val section = UserInformationService::class.qualifiedName!!
        // The User section's descriptors are cast to the string kind to read their keys. Their
        // section is the service's qualified class name, which makes the keys private.
        val keys = registry.registeredOptions[DefaultOptionsSection.User]!!.map { (it as StringOptionFieldDescriptor).settingsKey }
        assertEquals(listOf(settingKey<String>(section, "userNameKey"), settingKey<String>(section, "userEmailKey")), keys)
    }

    @Test
    fun `an equal descriptor registered twice is kept once`() {
        TestContainer().kodein
        TestContainer().kodein
        // Two containers register the user fields twice, yet only two descriptors remain.
        assertEquals(2, StaticOptionsRegistry.registeredOptions[DefaultOptionsSection.User]!!.size)
        val key = settingKey<String>("tests", "field")
        StaticOptionsRegistry.register(TestSection, StringOptionFieldDescriptor("Tests", "Field", key))
        StaticOptionsRegistry.register(TestSection, StringOptionFieldDescriptor("Tests", "Field", key))
        // A descriptor that differs only in title is a separate entry. Because the registry
        // outlives the test, dedup is also what keeps this list stable across repeated runs in one
        // JVM.
        StaticOptionsRegistry.register(TestSection, StringOptionFieldDescriptor("Tests", "Other", key))
        assertEquals(listOf("Field", "Other"), StaticOptionsRegistry.registeredOptions[TestSection]!!.map { it.title })
    }
}
