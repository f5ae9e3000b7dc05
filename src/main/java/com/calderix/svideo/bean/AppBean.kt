/*
 * Pairs a nullable app name with a nullable package name.
 */
package com.calderix.svideo.bean

class AppBean(var app_name: String? = null, var package_name: String? = null)
