/*
 * Runs jobs end to end through JobQueueHost.runner and checks the returned document or stored
 * file; the tests expect the DOCX type when mimeType is absent.
 */
package ambience

import com.elixirtech.arch.MimeTypes
import java.nio.file.{Files, Paths}
import monix.execution.Scheduler.Implicits.global
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mongodb.scala.bson.collection.immutable.Document

class DocXJobRunnerTest:
  val template = Files.writeString(Files.createTempFile("t", ""), "Hi ${name}")

  /**
   * PATH becomes the single-quoted template path so the job string still parses; runSyncUnsafe
   * blocks until the runner's Task finishes.
   */
  def run(job: String) = JobQueueHost.runner.run(Document(job.replace("PATH", s"'$template'"))).runSyncUnsafe()

  @Test def rendersParametersGivenAsDocumentOrJsonString() =
    assertEquals(Document("mimeType" -> MimeTypes.DOCX.value, "bytes" -> "Hi Ann".getBytes),
      run("{user: 'alice', path: PATH, parameters: {name: 'Ann'}}"))
    assertEquals(Document("mimeType" -> "text/plain", "bytes" -> "Hi Bo".getBytes),
      run("""{user: 'alice', path: PATH, mimeType: 'text/plain', parameters: '{"name": "Bo"}'}"""))

  /**
   * bob is disabled, so the expected reply is the same error as for a missing path.
   */
  @Test def refusesDisabledUserMissingPathAndFailedRender() =
    val refused = Document("error" -> "Can't decode request")
    assertEquals(refused, run("{user: 'bob', path: PATH}"))
    assertEquals(refused, run("{user: 'alice'}"))
    assertEquals(Document("error" -> "No template at none.txt"), run("{user: 'alice', path: 'none.txt'}"))

  /**
   * runAfter is expected to leave the rendered text in results/alice under the template's file
   * name.
   */
  @Test def runAfterStoresTheResult() =
    run("{user: 'alice', path: PATH, parameters: {name: 'Cy'}, runAfter: 1}")
    assertEquals("Hi Cy", Files.readString(Paths.get("results", "alice", template.getFileName.toString)))
