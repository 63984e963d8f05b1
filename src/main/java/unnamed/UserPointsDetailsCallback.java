/*
 * Presenter contract for UserPointsDetailsActivity, with a nested factory type for the same
 * activity.
 */
package unnamed;

import com.selmedex.qpocket.model.points.UserPointsDetailsActivity;

public interface UserPointsDetailsCallback extends Presenter<UserPointsDetailsActivity> {

  public interface UserPointsDetailsListener extends Factory<UserPointsDetailsActivity> {
  }
}
