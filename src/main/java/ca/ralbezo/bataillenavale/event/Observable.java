/*
 * Lets a subject register observers and broadcast named events carrying one value.
 */
package ca.ralbezo.bataillenavale.event;

public interface Observable {
  void addObserver(Observer observer);
  void notifyObserver(String eventName, Object value);
  void removeObservers();
}
