/*
 * In-memory user lookup wrapped in Task; filterEnabled turns a found but disabled user into None.
 */
package ambience.module

import monix.eval.Task

class UserDB(users: Seq[UserDB.User]):
  def getUserById(id: String) = Task.now(users.find(_.id == id))

object UserDB:
  case class User(id: String, enabled: Boolean)

  def filterEnabled(user: Task[Option[User]]) = user.map(_.filter(_.enabled))
