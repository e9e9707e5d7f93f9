/*
 * Defines the report-rendering contract: a DocXEngine takes a user and a Request (template path,
 * MIME type, JSON params and options) and asynchronously yields either an Error or a Report's
 * bytes.
 */
package ambience.api

import ambience.module.UserDB.User
import com.elixirtech.arch.MimeType
import io.circe.Json
import monix.eval.Task

object ReportEngine:
  case class TemplatePath(value: String)
  case class Request(path: String, mimeType: MimeType, params: Json, options: Json)
  case class Error(value: String)
  case class Report(mimeType: MimeType, bytes: Array[Byte])
  type Result = Either[Error, Report]

trait DocXEngine:
  def renderReport(user: User, request: ReportEngine.Request): Task[ReportEngine.Result]

object Notifications:
  case class Source(name: String)
