/*
 * Defines the intent action names and extra keys as shared constants: update actions, request
 * actions, and keys for the values they carry.
 */
package com.dorvelin.remoteviewer

const val ACTION_UPDATE_STATUS = "com.example.remoteviewer.UPDATE_STATUS"
const val ACTION_UPDATE_ID = "com.example.remoteviewer.UPDATE_ID"
const val ACTION_UPDATE_TIMER = "com.example.remoteviewer.UPDATE_TIMER"
const val ACTION_UPDATE_TECH_COUNT = "com.example.remoteviewer.UPDATE_TECH_COUNT"

const val ACTION_REQUEST_ID_SYNC = "com.example.remoteviewer.REQUEST_ID_SYNC"
const val ACTION_REQUEST_BROKER_REREGISTER = "com.example.remoteviewer.REQUEST_BROKER_REREGISTER"

/**
 * Unlike the actions, the extra keys have no package prefix.
 */
const val EXTRA_ID = "id"
const val EXTRA_PASSWORD = "password"
const val EXTRA_STATUS = "status"
const val EXTRA_IS_ERROR = "is_error"
const val EXTRA_SECONDS = "seconds"
const val EXTRA_COUNT = "count"

/**
 * A result code and its data, meant to be passed together.
 */
const val EXTRA_PROJECTION_RESULT_CODE = "projection_result_code"
const val EXTRA_PROJECTION_DATA = "projection_data"
