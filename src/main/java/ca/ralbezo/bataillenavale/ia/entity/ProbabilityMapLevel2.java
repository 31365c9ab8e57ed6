package ca.ralbezo.bataillenavale.ia.entity;

public class ProbabilityMapLevel2 extends ProbabilityMapLevel1 {

  public ProbabilityMapLevel2() {
    super();
    level = 2;
  }

  /**
   * Halve proba of the squares around an empty square
   * @param i : #i line
   * @param j : #j Column
   */
  @Override
  public void updateZoneEmpty(int i, int j) {
    setFactorProba(i + 1, j, 0.5);
    setFactorProba(i - 1, j, 0.5);
    setFactorProba(i, j + 1, 0.5);
    setFactorProba(i, j - 1, 0.5);
  }

}
