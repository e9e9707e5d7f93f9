// Stand-in for the job queue's server and its DOCX renderer: runs one job given as JSON on stdin.
package ambience

import ambience.api.*
import ambience.api.ReportEngine.*
import ambience.docxengine.queue.DocXJobRunner
import ambience.module.UserDB
import java.nio.file.{Files, Paths}
import monix.eval.Task
import monix.execution.Scheduler.Implicits.global
import org.mongodb.scala.bson.collection.immutable.Document

object JobQueueHost:
  val engine = new DocXEngine:
    def renderReport(user: UserDB.User, request: Request) = Task {
      val file = Paths.get(request.path)
      if !Files.exists(file) then Left(Error(s"No template at ${request.path}"))
      else Right(Report(request.mimeType, request.params.asObject.toList.flatMap(_.toList).foldLeft(Files.readString(file)) {
        case (text, (name, value)) => text.replace("${" + name + "}", value.asString.getOrElse(value.noSpaces))
      }.getBytes))
    }

  val runner = DocXJobRunner(engine, UserDB(Seq(UserDB.User("alice", true), UserDB.User("bob", false))))

  def main(args: Array[String]): Unit =
    println(runner.run(Document(scala.io.StdIn.readLine())).runSyncUnsafe().toJson())
