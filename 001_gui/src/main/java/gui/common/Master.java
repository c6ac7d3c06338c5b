package gui.common;

/**
 * A master keeps two registries: Requeryables that requeryDependencies() requeries, and
 * Selectables that selectDependencies() selects. Since Selectable extends Requeryable, one object
 * can be registered in both.
 */
public interface Master
{
  /**
   * Diese Methode trägt ein Requeryable als Dependency beim Master ein, so
   * dass dieses bei einem requeryDependencies() requeried wird.
   *
   * @param dependent
   *
   */
  public void addDependency(Requeryable dependent);

  /**
   * Diese Methode trägt ein Requeryable als Dependency beim Master aus.
   *
   * @see Master#addDependency(Requeryable)
   */
  public void removeDependency(Requeryable dependent);

  /**
   * Diese Methode ruft die requery()-Methode auf allen eingetragenen
   * Requeryables auf.
   */
  public void requeryDependencies();

  /**
   * Diese Methode trägt ein Selectable als Dependency beim Master
   * ein, so dass dieses bei einem selectDependencies() selektiert wird.
   *
   * @param dependent
   *
   */
  public void addSelectableDependency(Selectable dependent);

  /**
   * Diese Methode trägt ein Selectable als Dependency beim Master
   * aus.
   *
   * @see Master#addSelectableDependency(Selectable)
   */
  public void removeSelectableDependency(Selectable dependent);

  /**
   * Diese Methode führt die Selektion auf allen eingetragenen Selectables
   * durch.
   * 
   */
  public void selectDependencies();
}
