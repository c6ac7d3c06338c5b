/*
 * Pairs a Requeryable with an int parameter index and compares two such pairs by both parts.
 */
package gui.common;

/**
 *
 * Dieses Klasse kapselt ein Requeryable und einen Parameterindex des Masters.
 *
 */
public class Dependency
{
  Requeryable requeryable;
  int parameterIndex = 0;

  public Dependency(Requeryable requeryable, int parameterIndex)
  {
    this.requeryable = requeryable;
    this.parameterIndex = parameterIndex;
  }

  public void setRequeryable(Requeryable requeryable)
  {
    this.requeryable = requeryable;
  }

  public Requeryable getRequeryable()
  {
    return this.requeryable;
  }

  public void setParameterIndex(int parameterIndex)
  {
    this.parameterIndex = parameterIndex;
  }

  public int getParameterIndex()
  {
    return this.parameterIndex;
  }

  @Override
  public boolean equals(Object o)
  {
    if(o == null) return false;
    if(o instanceof Dependency)
    {
      Dependency d = (Dependency)o;
      // Two dependencies are equal only when both hold a non-null Requeryable, those Requeryables
      // are equal and the indexes match; a dependency with a null Requeryable never compares
      // equal.
      return (this.requeryable != null
              && d.requeryable != null
              && this.parameterIndex == d.parameterIndex
              && this.requeryable.equals(d.requeryable));
    }
    return false;
  }
}
