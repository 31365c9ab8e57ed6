/*
 * Third difficulty level: reuses level 2's probability updates unchanged, setting only level to 3.
 */
package ca.ralbezo.bataillenavale.ia.entity;

public class ProbabilityMapLevel3 extends ProbabilityMapLevel2 {

  public ProbabilityMapLevel3() {
    super();
    level = 3;
  }
}
