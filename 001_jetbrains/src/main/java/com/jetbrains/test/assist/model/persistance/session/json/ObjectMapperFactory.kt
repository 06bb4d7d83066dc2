/*
 * Builds a Kotlin-aware Jackson mapper for session reports. A module writes each
 * TestExecutionStatus as its id and maps it back through the statuses provider. A mix-in adds type
 * information to every JournalEntryData. Registered subtypes supply the name each data class is
 * written under.
 */
package com.jetbrains.test.assist.model.persistance.session.json

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.jsontype.NamedType
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.jetbrains.test.assist.desktop.model.capturing.video.journaling.ScreencastEntryData
import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.test.assist.model.sessions.guided.controllers.StepProcessingStatusEntryData
import com.jetbrains.test.assist.model.sessions.guided.controllers.TestExecutionStatusEntryData
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.test.processing.journaling.MessageEntryData
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

/**
 * The mapper of session reports: journal entry data is written with a "type" name, test execution
 * statuses by their id, read back as the status of that id the provider offers.
 */
object ObjectMapperFactory {

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
    private interface JournalEntryDataMixIn

    /**
     * Each call builds a new mapper. Statuses are looked up from the provider at read time, not
     * copied in advance.
     */
    fun newMapper(statusesProvider: AvailableTestExecutionStatusesProvider): ObjectMapper {
        val statuses = SimpleModule()
            .addSerializer(TestExecutionStatus::class.java, object : StdSerializer<TestExecutionStatus>(TestExecutionStatus::class.java) {
                // Only the id is written, so a status's display name is not kept in the file.
                override fun serialize(value: TestExecutionStatus, gen: JsonGenerator, provider: SerializerProvider) = gen.writeString(value.id)
            })
            .addDeserializer(TestExecutionStatus::class.java, object : StdDeserializer<TestExecutionStatus>(TestExecutionStatus::class.java) {
                // An id the provider does not offer, such as "blocked", is read as a status built
                // from that id alone rather than failing.
                override fun deserialize(p: JsonParser, ctxt: DeserializationContext): TestExecutionStatus = p.valueAsString.let { id ->
                    statusesProvider.availableStatuses.firstOrNull { it.id == id } ?: TestExecutionStatus(id)
                }
            })
        return jacksonObjectMapper()
            .registerModule(statuses)
            .addMixIn(JournalEntryData::class.java, JournalEntryDataMixIn::class.java)
            .apply {
                // These names are stored in report files, so renaming one stops older reports from
                // being read. ScreencastEntryData needs its own name even though it extends
                // FileEntryData. A data class left off this list cannot be read back.
                registerSubtypes(
                    NamedType(MessageEntryData::class.java, "message"),
                    NamedType(FileEntryData::class.java, "file"),
                    NamedType(ScreencastEntryData::class.java, "screencast"),
                    NamedType(StepProcessingStatusEntryData::class.java, "stepProcessingStatus"),
                    NamedType(TestExecutionStatusEntryData::class.java, "testExecutionStatus")
                )
            }
    }
}
