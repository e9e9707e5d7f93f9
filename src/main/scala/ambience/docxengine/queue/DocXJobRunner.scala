/*
 * Turns a queued job document into a rendered report and then into a result document. run reads
 * the mime type, parameters and "runAfter" flag straight from the request. It then chains the user
 * lookup, template path, rendering and optional notification in OptionT, so a missing user or path
 * stops the chain. The outcome is mapped back to BSON, with error text in an "error" field.
 */
package ambience.docxengine.queue

import ambience.api.Notifications.Source
import ambience.api.ReportEngine.TemplatePath
import ambience.api.{ DocXEngine, ReportEngine }
import ambience.etl.BsonToJson
import ambience.module.UserDB.User
import ambience.module.UserDB
import ambience.queue.{ JobQueueStorage, JobRunner }
import ambience.report.ReportUtils
import cats.data.OptionT
import cats.implicits.*
import com.elixirtech.arch.{ LoggingHelper2, MimeType, MimeTypes }
import io.circe.{parser, Json}
import monix.eval.Task
import org.bson.{BsonDocument, BsonValue}
import org.mongodb.scala.bson.*
import org.mongodb.scala.bson.collection.immutable.Document

class DocXJobRunner(docxEngine: DocXEngine, users: UserDB) extends JobRunner with LoggingHelper2:

  val source: Source = Source("report-portal")

  // Renders the requested template for the requesting user; a missing user or path yields an error document.
  def run(req: Document): Task[Document] =
    val mimeType = getMimeType(req)
    val params = getParams(req)
    // Only the key's presence counts; any value, even false, turns notification on.
    val isRunAfter = req.get[BsonValue]("runAfter").isDefined
    val reply = for
      user <- loadUser(req)
      docx <- loadDocX(req)
      request = ReportEngine.Request(docx.value, mimeType, params, Json.obj())
      // Wrapping in Some keeps a rendering failure, a Left, apart from the None of a missing
      // input.
      reply <- OptionT(docxEngine.renderReport(user, request).map(_.some))
      // The whole Either is stored and announced, so failed renders are notified too.
      _ <- OptionT(if isRunAfter then notifyReportPortal(user, request, reply).map(Option.apply) else Task.unit.map(Option.apply))
    yield reply
    reply.value.flatMap {
      case Some(Right(report)) => JobQueueStorage.reportToBson(report)
      case Some(Left(err))     => Task.now(Document("error" -> BsonString(err.value)))
      case None                => Task.now(Document("error" -> BsonString("Can't decode request")))
    }

  def loadUser(req: Document): OptionT[Task, User] =
    req.get[BsonString]("user") match
      case Some(s) => OptionT(UserDB.filterEnabled(users.getUserById(s.getValue)))
      case None    => OptionT.none

  def loadDocX(req: Document): OptionT[Task, TemplatePath] =
    OptionT(Task.now {
      req.get[BsonString]("path").map(s => TemplatePath(s.getValue))
    })

  def getMimeType(req: Document): MimeType =
    // Falls back to DOCX when the request has no "mimeType" string.
    MimeType(req.get[BsonString]("mimeType").map(_.getValue).getOrElse(MimeTypes.DOCX.value))

  def getParams(req: Document): Json =
    req.get[BsonValue]("parameters") match
      case Some(bd: BsonDocument) => BsonToJson(bd).getOrElse(Json.obj())
      // A JSON string such as {"a":1} is parsed, and unparsable text silently becomes an empty
      // object.
      case Some(bs: BsonString)   => parser.parse(bs.getValue).getOrElse(Json.obj())
      case _                      => Json.obj()

  def notifyReportPortal(user: User, request: ReportEngine.Request, result: ReportEngine.Result): Task[Unit] =
    for
      _ <- ReportUtils.storeResult(user, request.path, result)
      _ <- ReportUtils.notifyResult(user, source, request.path, result)
    yield ()
