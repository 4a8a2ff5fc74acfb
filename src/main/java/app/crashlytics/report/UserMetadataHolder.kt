/*
 * Stores the given m_2 privately and implements a_2.
 */
package app.crashlytics.report

import ea.a_2
import x8.m_2

public class UserMetadataHolder(private val userMetadata: m_2) : a_2
