/*
 * Finds which view in a tree a touch lands on. findTouchTargetIdAt starts at a root ViewGroup and
 * finds the deepest view under the point, honouring pointer-events modes, disabled state, scroll,
 * transforms, hit slop and child order. It then climbs to the nearest ancestor with a positive id
 * and asks it for a touch target id. findTouchTargetView and findTouchTargetInView call each other
 * while descending. viewCoords always holds the point in the coordinates of the view being
 * examined: it is rewritten on each descent and restored on a miss. Static scratch buffers are
 * shared by every call, so calls must not overlap; findTouchTargetIdAt asserts the UI thread.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.UiThreadUtil;

public class TouchTargetHelper {
  /**
   * Passed as viewCoords by findTouchTargetId, so two overlapping calls would overwrite each
   * other's point.
   */
  public static final float[] pointBuffer = new float[2];

  /**
   * Reused for every child at every depth. This is harmless because the values are copied into
   * viewCoords before the next recursion overwrites them.
   */
  public static final PointF tmpPoint = new PointF();
  public static final float[] tmpMapped = new float[2];
  public static final Matrix tmpMatrix = new Matrix();

  /** 查找具有本地ID的View */
  public static View findTouchTargetAncestor(View view) {
    // An id of zero or less counts as "no id"; the result is null if no ancestor has one.
    while (view != null && view.getId() <= 0) {
      view = (View)view.getParent();
    }
    return view;
  }

public static int findTouchTargetIdAt(
        float eventX, float eventY, ViewGroup viewGroup, float[] viewCoords, @Nullable int[] nativeViewId) {
      UiThreadUtil.assertOnUiThread();

      // The root's id is the result when the search finds no target or no ancestor with an id.
      int targetId = viewGroup.getId();

      viewCoords[0] = eventX;
      viewCoords[1] = eventY;

      View childView = findTouchTargetView(viewCoords, viewGroup);

      if(childView!=null)
      {
          childView=findTouchTargetAncestor(childView);
          if(childView!=null)
          {
              // Receives the ancestor's raw view id, which may differ from the touch target id
              // computed next.
              if (nativeViewId!=null)
              {
                  nativeViewId[0]=childView.getId();
              }
              // At this point viewCoords holds the point in the deepest hit view's local
              // coordinates, not the ancestor's, because the search leaves them at the last
              // successful descent.
              targetId=getTouchTargetId(childView,viewCoords[0],viewCoords[1]);
          }
      }
      return targetId;
}

  public static int findTouchTargetId(float eventX,float eventY,ViewGroup viewGroup)
  {
      return findTouchTargetIdAt(eventX,eventY,viewGroup,pointBuffer,null);
  }
  /**
 * 查找ViewGroup的触摸目标
 */

public static View findTouchTargetView(float[] viewCoords,ViewGroup viewGroup)
{
    int childrenCount=viewGroup.getChildCount();

    ChildIndexMapper mapper=null;
    if(viewGroup instanceof ChildIndexMapper)
    {
        mapper=(ChildIndexMapper)viewGroup;
    }
    // Children are tested from last to first, so the child drawn on top wins. A ChildIndexMapper
    // group can supply a different order for each position.
    for(int i=childrenCount-1;i>=0;i--)
    {
        View childView = viewGroup.getChildAt(mapper != null ? mapper.mapIndex(i) : i);
        PointF childCoords = tmpPoint;

        if (isPointInView(viewCoords[0], viewCoords[1], viewGroup, childView, childCoords)) {
            // Saved so the point can return to this group's coordinates if the child's subtree
            // claims nothing and the next sibling must be tested.
            float restoreX = viewCoords[0];
            float restoreY = viewCoords[1];

            viewCoords[0] = childCoords.x;
            viewCoords[1] = childCoords.y;

            View targetView = findTouchTargetInView(viewCoords, childView);

            if (targetView != null) {
                return targetView;
            }

            viewCoords[0] = restoreX;
            viewCoords[1] = restoreY;
        }
    }
    // No child claimed the point, so the group itself is the target; this method never returns
    // null.
    return viewGroup;
}

@Nullable
public static View findTouchTargetInView(float[] viewCoords,View view)
{
    PointerEvents pointerEvents;
    if(view instanceof PointerEventsView)
    {
        pointerEvents=((PointerEventsView)view).getPointerEvents();
    }
    else
    {
        pointerEvents=PointerEvents.AUTO;
    }
    // A disabled view cannot be a target itself: AUTO becomes BOX_NONE, so its children can still
    // be hit, and BOX_ONLY becomes NONE.
    if(!view.isEnabled())
    {
        if(pointerEvents==PointerEvents.AUTO)
        {
            pointerEvents=PointerEvents.BOX_NONE;
        }
        else if(pointerEvents==PointerEvents.BOX_ONLY)
        {
            pointerEvents=PointerEvents.NONE;
        }
    }
    if(pointerEvents==PointerEvents.NONE)
    {
        return null;
    }
    else if(pointerEvents==PointerEvents.BOX_ONLY)
    {
        return view;
    }
    else if(pointerEvents==PointerEvents.BOX_NONE)
    {
        if(view instanceof ViewGroup)
        {
            View targetView=findTouchTargetView(viewCoords,(ViewGroup)view);
            // findTouchTargetView returns the group itself when no child is hit, so a different
            // view means a descendant claimed the point.
            if(targetView!=view)
            {
                return targetView;
            }
            // A TouchTargetView that reports an id other than its own at this point still counts
            // as a target under BOX_NONE.
            if(view instanceof TouchTargetView)
            {
                int targetViewId = ((TouchTargetView) view).getTouchTargetId(viewCoords[0], viewCoords[1]);
                if (view.getId() != targetViewId) {
                    return view;
                }
            }
        }
        return null;
    }
    else if(pointerEvents!=PointerEvents.AUTO)
    {
        throw new JSApplicationIllegalArgumentException("Unknown pointer event type: " + pointerEvents.toString());
    }
    // An intercepting view can claim the touch before its children are searched.
    if (view instanceof InterceptingView) {
      if (((InterceptingView) view).shouldIntercept(viewCoords[0], viewCoords[1])) {
        return view;
      }
    }

    // In AUTO mode a group yields its deepest hit child or itself, never null.
    if (view instanceof ViewGroup) {
      return findTouchTargetView(viewCoords, (ViewGroup) view);
    }

    return view;
}

public static int getTouchTargetId(View view,float viewCoordX,float viewCoordY)
{
    if(view instanceof TouchTargetView)
    {
        return ((TouchTargetView)view).getTouchTargetId(viewCoordX,viewCoordY);
    }
    else
    {
        return view.getId();
    }
}

/**
 * 判断点是否落在子视图（含 hitSlop）范围内，是则将子视图局部坐标写入 localPoint
 *
 * @param parentView 父类视图
 */
public static boolean isPointInView(
        float pointX,float pointY,ViewGroup parentView,View childView,PointF localPoint)
{
    // Moves the point from the parent's coordinates into the child's untransformed frame. Example:
    // the point (100,50) in a parent scrolled by (0,30), with the child at left 20 and top 60,
    // gives (100+0-20, 50+30-60) = (80,20).
    float localX=pointX + parentView.getScrollX() -childView.getLeft();
    float localY=pointY+parentView.getScrollY()-childView.getTop();
    Matrix matrix=childView.getMatrix();
    // A child that is rotated, scaled or translated is tested by mapping the point through the
    // inverse of its matrix.
    if(!matrix.isIdentity())
    {
        float[] localXY=tmpMapped;
        localXY[0]=localX;
        localXY[1]=localY;
        Matrix inverseMatrix=tmpMatrix;
        matrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(localXY);
        localX=localXY[0];
        localY=localXY[1];
    }
    if(childView instanceof HitSlopView)
    {
        HitSlopView viewWithHitSlopRect=(HitSlopView)childView;
        if(viewWithHitSlopRect.getHitSlopRect()!=null)
        {
            Rect hitSlopRect=viewWithHitSlopRect.getHitSlopRect();
            // Hit slop widens the bounds on each side. Example: a child 100 wide with left and
            // right slop of 10 accepts localX in [-10, 110).
            if(localX>=-hitSlopRect.left&&localX<childView.getRight()-childView.getLeft()+hitSlopRect.right&&localY>=-hitSlopRect.top&&localY<childView.getBottom()-childView.getTop()+hitSlopRect.bottom)
            {
                localPoint.set(localX,localY);
                return true;
            }
            // When a hit slop rect is present, its test decides the result and the plain bounds
            // test is skipped.
            return false;
        }
    }
    // Half-open bounds: localX equal to the width is a miss.
    if(localX>=0.f&&localX<childView.getRight()-childView.getLeft()&&localY>=0.f&&localY<childView.getBottom() - childView.getTop())
    {
        localPoint.set(localX,localY);
        return true;
    }
    return false;
}
}
