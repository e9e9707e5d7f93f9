/*
 * A JobRunner turns request documents into result documents; reportToBson stores a Report's MIME
 * string and raw bytes as fields.
 */
package ambience.queue

import ambience.api.ReportEngine.Report
import monix.eval.Task
import org.mongodb.scala.bson.collection.immutable.Document

trait JobRunner:
  def run(req: Document): Task[Document]

object JobQueueStorage:
  def reportToBson(report: Report) = Task.now(Document("mimeType" -> report.mimeType.value, "bytes" -> report.bytes))
