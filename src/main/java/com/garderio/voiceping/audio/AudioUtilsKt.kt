/*
 * Declares the top-level log tag, exposed to Java through AudioUtilsKt.
 */
@file:JvmName("AudioUtilsKt")

package com.garderio.voiceping.audio

const val TAG = "AudioUtils"
