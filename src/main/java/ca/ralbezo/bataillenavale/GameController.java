/*
 * Runs one player's side of a two-player naval battle game. During deployment it places ships on
 * the local map and armada, it answers shots fired at that map, and it forwards this player's own
 * shots to an opponent controller. That opponent is either another GameController in the same
 * process or the object NetworkController builds over a socket or streams, so the two sides call
 * each other through the same GameControllerInterface methods (whoIAm, ready, shootPosition,
 * ping). State changes go to registered observers as string-keyed notifications, while the
 * deployment screen, when one is set, is driven directly. The flow is: exchange players with
 * sendMyPlayer and whoIAm, deploy until every ship is placed, complete the ready handshake, then
 * play turns in which askShootPosition on one side calls shootPosition on the other.
 */
package ca.ralbezo.bataillenavale;

import android.os.Handler;

import ca.ralbezo.bataillenavale.entity.Armada;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Map;
import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.ShipPosition;
import ca.ralbezo.bataillenavale.entity.ShipStatus;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.event.Observable;
import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.network.NetworkController;
import ca.ralbezo.bataillenavale.network.NetworkInterface;
import ca.ralbezo.bataillenavale.network.NetworkManager;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;

public class GameController implements GameControllerInterface, NetworkInterface, Serializable, Observable {


    /**
     * Both times start at -1 and change only through their setters; nothing in this class reads
     * them.
     */
    protected long elapsedTime = -1;
    protected long initTime = -1;
    protected Map map;
    protected Armada armada;
    /**
     * Transient, so it is left out when the controller is serialized. Most uses check it for null,
     * but allPlayerReady and buttonReadyEvent require the deployment screen to be set.
     */
    protected transient DeployementIHMInterface deployementIHMInterface;

    private ArrayList<Observer> listObserver;
    protected GameStatus gameStatus;

    protected Player opponentPlayer;
    protected GameControllerInterface opponentGameController;
    /**
     * Local counters count this player's shots at the opponent's map (askShootPosition), and
     * opponent counters count shots landing on this map (shootPosition). A square hit a second
     * time changes neither.
     */
    protected int mCompteurOpponentHit = 0, mCompteurOpponentMiss = 0, mCompteurLocalHit = 0, mCompteurLocalMiss = 0;
    protected Player myPlayer;
    /**
     * Set only by ready(), which the opponent's controller calls when its player presses the ready
     * button.
     */
    protected boolean isOpponentReady = false;
    protected Handler handler;
    protected NetworkManager networkManager;
    private NetworkController gameControlerNetwork;
    private static final long serialVersionUID = -1786866566275008901L;

    /**
     * Duplicates, as judged by equals, are ignored, so an observer registered twice still gets
     * each notification once.
     */
    public void addObserver(Observer obs) {
        if (!listObserver.contains(obs))
            listObserver.add(obs);
    }

    public void allPlayerReady() {
        deployementIHMInterface.switchViewToWarzone();
    }

    /**
     * The result comes from the opponent controller's shootPosition; this side only counts it and
     * notifies observers. Returns null when it is not this player's turn. The turn is not switched
     * here.
     */
    public AttackResult askShootPosition(int iIndex, int jIndex) {

        AttackResult attackResult = null;
        if (getMyPlayer().isMyTurn()) {
            Log.e("GameController", "I ask to shoot position : " + iIndex + " , " + jIndex + " ;");
            attackResult = opponentGameController.shootPosition(iIndex, jIndex);
            Log.e(getClass().getSimpleName(), "after : "+attackResult);
            if (attackResult != null) {
                // A square that was already attacked is neither drawn nor counted, but the
                // game-over check below still runs.
                if (!attackResult.isSquareAlreadyAttacked()) {
                    notifyObserver("attackResultEnnemyZone", attackResult);
                    if (attackResult.isAShipHit()) {
                        mCompteurLocalHit++;
                        notifyObserver("compteurLocalHit", mCompteurLocalHit);
                    } else {
                        mCompteurLocalMiss++;
                        notifyObserver("compteurLocalMiss", mCompteurLocalMiss);
                    }
                }
                Log.e("GameController", "attackResult : " + attackResult);
                if (attackResult.isGameOver()) {
                    // A game over reported on a shot this player fired names this player as the
                    // winner.
                    notifyObserver("gameOver", myPlayer.getName());
                }
            }
        }
        return attackResult;
    }

    /**
     * Ready handshake: whichever player presses second triggers the switch to the war zone on both
     * sides. The presser switches through isOpponentReady, and the other side switches inside its
     * ready() because it is already in WAITING_OPPONENT_DEPLOYMENT.
     */
    public void buttonReadyEvent() {
        opponentGameController.ready();
        // ready() on this side checks for this status. If the opponent becomes ready later, its
        // call closes the waiting popup and switches views.
        gameStatus = GameStatus.WAITING_OPPONENT_DEPLOYMENT;
        deployementIHMInterface.readyPlayer(myPlayer);
        if (isOpponentReady) {
            allPlayerReady();
        } else {
            deployementIHMInterface.printPopup("You're ready, wait a moment for your opponent...");
        }
    }

    public void changeTurn() {
        Log.e("GameController", "changeTurn");
        // Flips the flag, so each call hands the turn to the other player; the notification
        // carries the name of whoever now plays.
        getMyPlayer().setMyTurn(!getMyPlayer().isMyTurn());
        if (getMyPlayer().isMyTurn())
            notifyObserver("changeTurn", getMyPlayer().getName());
        else
            notifyObserver("changeTurn", getOpponentPlayer().getName());
    }

    public void connectionClose() {
        connectionClose(true);
    }

    /**
     * The flag is only passed on to the deployment screen, and the no-argument overload passes
     * true.
     */
    public void connectionClose(final boolean opponentAskingDeconnection) {
        Log.e("GameController :", "Opponent is disconnected.");
        notifyObserver("opponentDisconnected", null);
        // Copied into a local so the posted Runnable keeps the screen that was present now, even
        // if removeDeployementIHM clears the field before the Runnable runs.
        final DeployementIHMInterface deployement = deployementIHMInterface;
        if (deployement != null) {
            Log.e("GameController :", "Deployement Controller is Here !");
            // The network calls this on its own thread; the screen's popup needs the UI thread.
            handler.post(new Runnable() {
                public void run() {
                    deployement.opponentDisconnected(opponentAskingDeconnection);
                }
            });
        }
    }

    /**
     * The ship is removed from the map first and then from the armada, and the result is false if
     * either step fails. Blocking the ready button keeps an incomplete armada from being declared
     * ready.
     */
    public boolean deleteShip(Ship shipToDelete) {
        boolean isOK = map.removeShip(shipToDelete.getShipPosition(), shipToDelete);
        if (isOK) {
            isOK = isOK && armada.deleteShip(shipToDelete);
            if (isOK) {
                if(deployementIHMInterface != null) {
                    notifyObserver("armada", armada);
                    deployementIHMInterface.blockReadyButton();
                }
                notifyObserver("deleteShip", shipToDelete);
            }
        }
        return isOK;
    }

    public enum GameStatus {ATTACK, DEFAULT, DEFENSE, DEPLOYMENT, GAMEOVER, WAITING_OPPONENT_DEPLOYMENT}

    /**
     * new Handler() binds to the Looper of the constructing thread, so the controller must be
     * built on a thread that has one. connectionClose later posts to that thread.
     */
    public GameController() {
        map = new Map();
        armada = new Armada();
        listObserver = new ArrayList<Observer>();
        gameStatus = GameStatus.DEPLOYMENT;
        mCompteurOpponentHit = 0;
        mCompteurOpponentMiss = 0;
        mCompteurLocalHit = 0;
        mCompteurLocalMiss = 0;
        isOpponentReady = false;
        handler = new Handler();
        networkManager = new NetworkManager();
    }

    public GameController(Player myPlayer) {
        this();
        this.myPlayer = myPlayer;
    }

    /**
     * Overrides Object.finalize as a public method and also drops all observers and stops hosting.
     */
    public void finalize() {
        removeObservers();
        networkManager.stopHostGame();
        if(gameControlerNetwork != null)
            gameControlerNetwork.finalize();
    }

    /**
     * Places every ship the armada still has available at random. For each size it retries random
     * origins and directions until isPositionShipCorrect accepts one, then calls setShip.
     */
    public void generateMap() {


        java.util.Map<Integer, Integer> nbShipsAvailableBySize = armada
                .getNbShipsAvailableBySize();

        Random randomGenerator = new Random();
        // These bounds only limit the random origins; isPositionShipCorrect still checks each
        // candidate against the map's own height and length.
        int lenghtMax = 10, widthMax = 10;
        for (int size : nbShipsAvailableBySize.keySet()) {
            // The loop body never writes to this map, so the loop ends only if setShip, through
            // armada.addShip, lowers the count that get(size) reads here.
            while (nbShipsAvailableBySize.get(size) > 0) {

                int i, j, h;
                Direction direction;
                do {
                    i = randomGenerator.nextInt(lenghtMax);
                    j = randomGenerator.nextInt(widthMax);
                    h = randomGenerator.nextInt(2);

                    if (h == 0) {
                        direction = Direction.HORIZONTAL;
                    } else {
                        direction = Direction.VERTICAL;
                    }
                    Log.i("generateMap", "test ship  (size : " + size + ") at position " + i
                            + " , " + j + " , h " + h + " ;");
                } while (!isPositionShipCorrect(new ShipPosition(i, j, direction), size));
                setShip(new ShipPosition(i, j, direction), size);
            }
        }
        Log.i("generateMap", "computer map : " + map);
    }

    public Armada getArmada() {
        return armada;
    }

    public int getCompteurLocalHit() {
        return mCompteurLocalHit;
    }

    public int getCompteurLocalMiss() {
        return mCompteurLocalMiss;
    }

    public int getCompteurOpponentHit() {
        return mCompteurOpponentHit;
    }

    public int getCompteurOpponentMiss() {
        return mCompteurOpponentMiss;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getInitTime() {
        return initTime;
    }

    public Map getMap() {
        return map;
    }

    public Player getMyPlayer() {
        return myPlayer;
    }

    public GameControllerInterface getOpponentGameController() {
        return opponentGameController;
    }

    public Player getOpponentPlayer() {
        return this.opponentPlayer;
    }

    /**
     * Returns true when (i, j) lies outside the map, which is why isPositionShipCorrect negates
     * it. For example, (-1, 3) gives true and (0, 0) gives false.
     */
    public boolean isOriginShipInTheMap(int i, int j) {
        return !(((i >= 0 && i < map.getHeight()) && (j >= 0 && j < map.getLength())));
    }

    /**
     * A placement is accepted only if it has a non-null position, an origin inside the map, an
     * armada slot of that size still free, an end within the edge along its direction, and no
     * overlap with another ship.
     */
    public boolean isPositionShipCorrect(ShipPosition shipPosition, int size) {

        boolean isOK = false;

        if (shipPosition != null) {
            int i = shipPosition.getI(), j = shipPosition.getJ();
            Direction direction = shipPosition.getDirection();
            isOK = !isOriginShipInTheMap(i, j) && armada.isShipSizeAvailable(size)
                    && (direction != Direction.VERTICAL || !isPositionShipOverTheEdge(i, size, map.getHeight()))
                    && (direction != Direction.HORIZONTAL || !isPositionShipOverTheEdge(j, size, map.getLength()))
                    && !isShipOverAnAnotherShip(i, j, direction, size);
        }
        return isOK;
    }

    /**
     * The ship occupies posInitial up to posInitial + size - 1. With posInitial 8, size 3 and
     * limit 10, 11 > 10 gives true; with posInitial 7 the sum is 10, not over, and the ship fills
     * 7, 8 and 9.
     */
    public boolean isPositionShipOverTheEdge(int posInitial, int size, int limit) {
        return ((posInitial + size) > limit);
    }

    /**
     * Walks the sizeShip squares from (i, j) down for VERTICAL and right for any other direction,
     * skipping squares outside the map, and stops at the first square that already holds a ship.
     */
    public boolean isShipOverAnAnotherShip(int i, int j, Direction d, int sizeShip) {
        boolean isOverAnotherShip;
        isOverAnotherShip = false;
        for (int incrementer = 0; incrementer < sizeShip; incrementer++) {
            int i_next = i + incrementer;
            int j_next = j + incrementer;
            if (d == Direction.VERTICAL) {
                if (i_next >= 0 && i_next < map.getHeight()) {
                    if (map.getSquare(i_next, j).isShip()) {
                        isOverAnotherShip = true;
                        break;
                    }
                }
            } else {
                if (j_next >= 0 && j_next < map.getLength()) {
                    if (map.getSquare(i, j_next).isShip()) {
                        isOverAnotherShip = true;
                        break;
                    }
                }
            }
        }
        return isOverAnotherShip;
    }

    public void joinGameFrom(GameController otherGameController) {
        opponentGameController = otherGameController;
    }

    /**
     * Delivery is synchronous on the caller's thread, in registration order.
     */
    public void notifyObserver(String notificationType, Object notificationObject) {
        for (Observer observer : listObserver) {
            observer.update(notificationType, notificationObject);
        }
    }

    public void opponentJoinMyGame(GameController otherGameController) {
        opponentGameController = otherGameController;
    }

    /**
     * testPing on the other side expects exactly this "Pong :" prefix followed by the echoed text.
     */
    public String ping(String testTexte) {
        return "Pong :" + testTexte;
    }

    /**
     * The caller supplies already-connected streams. After this call, opponent calls such as
     * shootPosition and ready go through the object NetworkController.newInstance returns for
     * them.
     */
    public void playerJoinGame(InputStream is, OutputStream os) throws IOException {
        gameControlerNetwork = new NetworkController(this, GameControllerInterface.class, is, os);
        opponentGameController = (GameControllerInterface) NetworkController.newInstance(gameControlerNetwork, GameControllerInterface.class);
    }

    /**
     * Called by the opponent's controller. The popup is closed and views switched only if this
     * player pressed ready first; otherwise buttonReadyEvent on this side will see isOpponentReady
     * later.
     */
    public void ready() {
        isOpponentReady = true;
        if (deployementIHMInterface != null) {
            deployementIHMInterface.readyPlayer(opponentPlayer);
            if (gameStatus == GameStatus.WAITING_OPPONENT_DEPLOYMENT) {
                deployementIHMInterface.closePopup();
                allPlayerReady();
            }
        }
    }

    public void removeDeployementIHM() {
        deployementIHMInterface = null;
    }

    /**
     * Replaces the list rather than clearing it, so a caller that already holds the old list is
     * not affected.
     */
    public void removeObservers() {
        listObserver = new ArrayList<Observer>();
    }

    /**
     * Does nothing when no opponent is connected yet; the opponent stores the player through
     * whoIAm.
     */
    public void sendMyPlayer() {
        if (opponentGameController != null)
            opponentGameController.whoIAm(myPlayer);
    }

    public void setDeployementIHMInterface(DeployementIHMInterface deployementIHMInterface) {
        this.deployementIHMInterface = deployementIHMInterface;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setMyPlayer(Player myPlayer) {
        this.myPlayer = myPlayer;
    }

    public void setOpponentPlayer(Player opponentPlayer) {
        this.opponentPlayer = opponentPlayer;
    }

    /**
     * Validates the placement, takes a ship of that size from the armada, and records it on both
     * the ship and the map. It returns null when the placement is rejected or the armada has no
     * ship left to give.
     */
    public Ship setShip(ShipPosition shipPosition, int size) {
        Ship ship = null;
        if (isPositionShipCorrect(shipPosition, size)) {
            ship = armada.addShip(size);
            if (ship != null) {
                ship.setShipPosition(shipPosition);
                map.addShip(shipPosition, ship);

                // The squares are kept in order from the origin along the ship. For example,
                // origin (2, 3) HORIZONTAL with size 3 gives (2, 3), (2, 4), (2, 5).
                Square[] tabSquares = new Square[size];

                tabSquares[0] = map.getSquare(shipPosition.getI(), shipPosition.getJ());

                for (int incrementer = 1; incrementer < size; incrementer++) {

                    if (shipPosition.getDirection().equals(Direction.HORIZONTAL)) {
                        tabSquares[incrementer] = map.getSquare(shipPosition.getI(), shipPosition.getJ() + incrementer);
                    }
                    if (shipPosition.getDirection().equals(Direction.VERTICAL)) {
                        tabSquares[incrementer] = map.getSquare(shipPosition.getI() + incrementer, shipPosition.getJ());
                    }
                }
                ship.setShipStatus(new ShipStatus(tabSquares));

                notifyObserver("setShip", ship);

                notifyObserver("armada", armada);
            }
        }
        // Checked even when this placement failed, so the ready button unblocks as soon as the
        // armada reports every ship set.
        if (armada.isAllShipsSet() && deployementIHMInterface != null) {
            deployementIHMInterface.unblockReadyButton();
        }
        return ship;
    }

    /**
     * Resolves a shot on this map from the opponent, updates this side's counters and view, and
     * returns the result the shooter uses.
     */
    public AttackResult shootPosition(int iIndex, int jIndex) {
        Log.e(getClass().getSimpleName(), "Opponent shoot position : " + iIndex + " , " + jIndex + " ;");
        // Out-of-range coordinates get the same five-argument result as a square already attacked,
        // with no counting or notification.
        if (iIndex < 0 || iIndex >= map.getHeight() || jIndex < 0 || jIndex >= map.getLength()) {
            return new AttackResult(iIndex, jIndex, false, false, true);
        }
        Square square = map.getSquare(iIndex, jIndex);
        AttackResult attackResult;

        // Only the first attack on a square marks it, counts it and notifies; a repeat falls to
        // the else branch.
        if (!square.isAttacked()) {
            Log.e(getClass().getSimpleName(), " MAP before attack : "+map);
            square.attack();
            Log.e(getClass().getSimpleName(), " MAP after attack : "+map);
            if (square.isShip()) {
                mCompteurOpponentHit++;
                notifyObserver("compteurOpponentHit", mCompteurOpponentHit);
                // Checked after square.attack() so the shot that sinks the last ship counts. Only
                // this branch passes true as the third argument.
                if (armada.isAllArmadaSunk()) {
                    attackResult = new AttackResult(iIndex, jIndex, true, square.getShip(), square.getShip().getShipStatus().isSunk());
                } else
                    attackResult = new AttackResult(iIndex, jIndex, false, square.getShip(), square.getShip().getShipStatus().isSunk());
            } else {
                mCompteurOpponentMiss++;
                notifyObserver("compteurOpponentMiss", mCompteurOpponentMiss);
                attackResult = new AttackResult(iIndex, jIndex, false, false);
            }
            notifyObserver("attackResultPlayerZone", attackResult);
        } else {
            attackResult = new AttackResult(iIndex, jIndex, false, false, true);
        }
        // A game over on a shot received names the opponent as the winner.
        if (attackResult.isGameOver())
            notifyObserver("gameOver", opponentPlayer.getName());
        Log.e(getClass().getSimpleName(), "before : " + attackResult);
        return attackResult;
    }

    /**
     * Hosts on PORT; the catch rethrows the same exception unchanged.
     */
    public void startHostGame() throws Exception {
        try {
            networkManager.hostGame(this, PORT);
        } catch (Exception e) {
            throw e;
        }
    }

    public void startHostGameBluetooth() throws Exception {
        try {
            networkManager.hostGameBluetooth(this);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Connects to hostIp on PORT. On an unknown host or an I/O error the exception is printed and
     * opponentGameController keeps its earlier value. It returns true only when an opponent exists
     * and answers the ping.
     */
    public boolean startJoinGame(String myIp, String hostIp) {

        try {
            Class<GameControllerInterface> classGameLocalInterface = GameControllerInterface.class;
            Socket socket = new Socket(hostIp, PORT);

            gameControlerNetwork = new NetworkController(this, classGameLocalInterface,
                    socket.getInputStream(), socket.getOutputStream());
            opponentGameController = (GameControllerInterface) NetworkController
                    .newInstance(gameControlerNetwork, classGameLocalInterface);

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return opponentGameController != null && testPing();
    }

    /**
     * With "test connection", a working peer answers "Pong :test connection", which contains this
     * side's own ping result.
     */
    public boolean testPing() {
        String testString = "test connection";
        String stringReturn = opponentGameController.ping(testString);
        Log.e(getClass().getSimpleName(), "Message recu : "+stringReturn);
        return stringReturn.contains(ping(testString));
    }

    public Player whoAreYou() {
        return myPlayer;
    }

    /**
     * Stores the opponent and, when a deployment screen exists, tells it the second player has
     * joined.
     */
    public void whoIAm(Player otherPlayer) {
        setOpponentPlayer(otherPlayer);
        if (deployementIHMInterface != null) {
            deployementIHMInterface.setOpponentPlayer(otherPlayer);
            deployementIHMInterface.secondPlayerJoin(otherPlayer);
        } else
            Log.e("GameController", "deployement is null");
    }


    /**
     * Shared by startHostGame and startJoinGame, so both sides must use the same value.
     */
    public static final int PORT = 8182;

    /**
     * Delivers one notification to one observer on its own thread when started; run skips a null
     * observer.
     */
    public class NotificationThread extends Thread {

        protected String notificationType;
        protected Object notificationObject;
        protected Observer observer;

        public NotificationThread(String notificationType, Object notificationObject, Observer observer) {
            this.notificationType = notificationType;
            this.notificationObject = notificationObject;
            this.observer = observer;
        }

        @Override
        public void run() {
            if (observer != null)
                observer.update(notificationType, notificationObject);
        }
    }

}
