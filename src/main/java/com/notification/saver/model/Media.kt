/*
 * Pairs a possibly null file with a possibly null type string.
 */
package com.notification.saver.model

import java.io.File

class Media(val file: File?, val type: String?)
