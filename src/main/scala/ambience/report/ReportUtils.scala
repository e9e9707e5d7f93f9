/*
 * Deferred Tasks that save a user's report under results/<user id> and print a one-line notice
 * about it.
 */
package ambience.report

import ambience.api.Notifications.Source
import ambience.api.ReportEngine.Result
import ambience.module.UserDB.User
import java.nio.file.{Files, Paths}
import monix.eval.Task

object ReportUtils:
  def storeResult(user: User, path: String, result: Result) = Task {
    for report <- result do
      val dir = Files.createDirectories(Paths.get("results", user.id))
      // Only the file name of path is kept, so same-named reports for one user overwrite each
      // other.
      Files.write(dir.resolve(Paths.get(path).getFileName), report.bytes)
  }

  def notifyResult(user: User, source: Source, path: String, result: Result) =
    Task(println(s"${source.name} -> ${user.id}: $path ${result.fold(_.value, _ => "is ready")}"))
