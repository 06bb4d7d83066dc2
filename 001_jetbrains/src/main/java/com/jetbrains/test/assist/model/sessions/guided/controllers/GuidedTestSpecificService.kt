/*
 * Marker interface with no members, used to type a controller's services.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

interface GuidedTestSpecificService {
}
