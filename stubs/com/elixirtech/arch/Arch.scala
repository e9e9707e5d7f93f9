// Stand-in for the maker's library, which no registry serves.
package com.elixirtech.arch

trait LoggingHelper2

case class MimeType(value: String)

object MimeTypes:
  val DOCX = MimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
