package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TypeReference

/** Type reference for [com.fasterxml.jackson.databind.ObjectMapper]. */
class ObjectMapperSingletonType : TypeReference<ObjectMapper>()
