/*
 * Reparses a BSON document's JSON text as circe Json, giving Left on failure.
 */
package ambience.etl

import io.circe.parser
import org.bson.BsonDocument

object BsonToJson:
  def apply(doc: BsonDocument) = parser.parse(doc.toJson)
