/*
 * Drives networked games end to end under Robolectric. In most tests one side goes through the
 * app's activities and the other is a bare GameController, whose deployment screen is a
 * DeployementComputer that records disconnect notices. The two sides connect over loopback TCP, a
 * piped stream pair, or Robolectric's shadow Bluetooth socket. Assertions look at dialogs, started
 * intents and the guest's observer events. Answers arrive from other threads, so every check polls
 * through waitUntil, which also idles the main looper so that posted UI work runs. The helpers
 * stack: host opens the host's deployment screen, joined connects a guest once the host listens,
 * and battle deploys both fleets and opens the host's battle screen.
 */
package ca.ralbezo.bataillenavale;

import static ca.ralbezo.bataillenavale.DeploymentTest.text;
import static ca.ralbezo.bataillenavale.TestSupport.dialog;
import static ca.ralbezo.bataillenavale.TestSupport.nextStarted;
import static ca.ralbezo.bataillenavale.TestSupport.render;
import static ca.ralbezo.bataillenavale.TestSupport.tap;
import static ca.ralbezo.bataillenavale.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.entity.ShipPosition;
import ca.ralbezo.bataillenavale.ia.DeployementComputer;
import ca.ralbezo.bataillenavale.network.Message;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Two players over 127.0.0.1: one side is the app's screens, the other a controller driven as its
 * screens would drive it (the app keeps one controller per process).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The guest controller's observer events as "name=value" strings. The list is synchronized
     * because appends can come from threads other than the test's.
     */
    private final List<String> guestEvents = Collections.synchronizedList(new ArrayList<>());
    /**
     * The asking flag of each opponentDisconnected call on the guest's screen. A host that quits
     * gives [true], a dropped pipe gives false, and a guest that quits itself gives nothing.
     */
    private final List<Boolean> guestTold = Collections.synchronizedList(new ArrayList<>());

    /** The guest's deployment screen, as far as the game sees it. */
    private final DeployementIHMInterface guestScreen = new DeployementComputer() {
        // This is the only callback overridden, so the guest needs no activity of its own.
        @Override
        public void opponentDisconnected(boolean asking) {
            guestTold.add(asking);
        }
    };

    /**
     * Robolectric's media player shadow needs media info for a data source before it can play.
     */
    @Before
    public void sounds() {
        // Every sound the app plays is given a 200 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The host's deployment screen, opened by Host > Wi-Fi or Host > Bluetooth. */
    static DeployementActivity host(int button) {
        Player player = new Player("Host", R.drawable.pirate1, false, 1);
        // The click only starts an intent, because Robolectric does not launch started activities.
        // The deployment activity is therefore built from that intent on the next line.
        Robolectric.buildActivity(HostGameActivity.class, new Intent().putExtra("currentPlayer", player)).setup().get()
                .findViewById(button).performClick();
        return Robolectric.buildActivity(DeployementActivity.class, nextStarted()).setup().get();
    }

    /**
     * True while a thread whose name starts with "hostGame" has an accept call on its stack,
     * meaning the host's server socket is waiting for a player. Tests also wait for it to turn
     * false, as a sign that the listener has ended.
     */
    static boolean hostListening() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getName().startsWith("hostGame")
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().startsWith("accept")));
    }

    /**
     * A bare guest controller with player id 2, wired to the recording screen and event list. It
     * connects only when a test calls startJoinGame or playerJoinGame.
     */
    private GameController guest() {
        GameController guest = new GameController(new Player("Guest", R.drawable.pirate3, false, 2));
        guest.setDeployementIHMInterface(guestScreen);
        guest.addObserver((name, value) -> guestEvents.add(name + "=" + value));
        return guest;
    }

    /** The guest joined to a host on 127.0.0.1, its player sent and the host's received. */
    private GameController joined(DeployementActivity host) {
        // Connecting before the host's accept is running would fail, hence the wait.
        waitUntil(NetworkTest::hostListening);
        GameController guest = guest();
        // startJoinGame must report a successful connection to the loopback host.
        assertTrue(guest.startJoinGame(null, "127.0.0.1"));
        guest.sendMyPlayer();
        // The host screen's secondPlayerName showing "Guest" is the sign that the host received
        // the guest's player.
        waitUntil(() -> "Guest".equals(text(host, R.id.secondPlayerName)));
        // The host's player has also reached the guest, in the other direction.
        assertEquals("Host", guest.getOpponentPlayer().getName());
        return guest;
    }

    /**
     * Sends one "Ping" datagram to loopback port 8500 and reads the reply into a 64-byte buffer.
     * Only the exact reply "Server" counts. With the caller's receive timeout, a missing reply
     * becomes an IOException, so the result is false and waitUntil retries.
     */
    private static boolean pingAnswered(DatagramSocket socket) {
        try {
            socket.send(new DatagramPacket("Ping".getBytes(), 4, InetAddress.getLoopbackAddress(), 8500));
            DatagramPacket answer = new DatagramPacket(new byte[64], 64);
            socket.receive(answer);
            return new String(answer.getData(), 0, answer.getLength()).equals("Server");
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void hostAnswersDiscoveryAcceptsAPlayerAndIsToldWhenItLeaves() throws Exception {
        DeployementActivity host = host(R.id.button_hostgame_wifi);
        dialog("Your ip is : ");
        // The second player's name stays hidden until someone joins.
        assertEquals(View.INVISIBLE, host.findViewById(R.id.secondPlayerName).getVisibility());
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The 200 ms timeout makes each unanswered ping fail fast, so waitUntil can send
            // another.
            socket.setSoTimeout(200);
            waitUntil(() -> pingAnswered(socket));
        }
        GameController guest = joined(host);
        assertEquals("Deployement", text(host, R.id.title));
        assertEquals(View.VISIBLE, host.findViewById(R.id.secondPlayerName).getVisibility());
        // Ending the guest's controller is seen by the host as its opponent quitting. The dialog's
        // OK button then returns to the menu.
        guest.finalize();
        dialog("Your opponent quit, you win !").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
    }

    @Test
    public void aHostThatLeavesBeforeAnyoneJoinsFreesThePort() throws Exception {
        DeployementActivity host = host(R.id.button_hostgame_wifi);
        AlertDialog waiting = dialog("Your ip is : ");
        waitUntil(NetworkTest::hostListening);
        // Back pressed while the waiting popup shows asks whether to quit, and the question
        // replaces that popup.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog question = dialog("Are you sure to quit this game?");
        assertTrue("the question takes the popup's place", !waiting.isShowing());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
        // The accept thread must be gone before the port is tried.
        waitUntil(() -> !hostListening());
        // Binding GameController.PORT throws if the host's server socket is still open, so this
        // line checks that the port was freed.
        new ServerSocket(GameController.PORT).close();
        // The latest alert dialog is still the quit question, so no further popup was created
        // after leaving.
        assertEquals("Are you sure to quit this game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void hostingOnABusyPortIsToldAsALostConnection() throws Exception {
        // Holding the port first makes the host's listen fail, which the app reports with the
        // lost-connection dialog. Closing the socket afterwards frees the port for later tests.
        try (ServerSocket busy = new ServerSocket(GameController.PORT)) {
            host(R.id.button_hostgame_wifi);
            dialog("We are sorry, connection loosed");
        }
    }

    /**
     * Text of the first cell of the join table's first row, or "" while the table is empty, so
     * that waitUntil can poll before any row exists.
     */
    private static String firstRow(JoinGameActivity join) {
        ViewGroup table = join.findViewById(R.id.tableOfJoinGame);
        return table.getChildCount() == 0 ? "" : ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void joinListsHostsAndJoinsATypedIp() throws Exception {
        // Here the roles swap: the host is a bare controller and the guest goes through
        // JoinGameActivity and DeployementActivity. The host sends its player back as soon as
        // someone joins, which is what fills the guest screen's firstPlayerName.
        GameController host = new GameController(new Player("Host", R.drawable.pirate1, true, 1));
        host.setDeployementIHMInterface(new DeployementComputer() {
            @Override
            public void secondPlayerJoin(Player player) {
                host.sendMyPlayer();
            }
        });
        host.startHostGame();
        Player me = new Player("Guest", R.drawable.pirate3, false, 1);
        JoinGameActivity join = Robolectric.buildActivity(JoinGameActivity.class, new Intent().putExtra("currentPlayer", me)).setup().get();
        // With no discovery reply yet, the table shows a single "No player available" row.
        waitUntil(() -> firstRow(join).equals("No player available"));

        // A discovery reply as if from 127.0.0.1. The row that update builds from it shows that
        // sender address.
        DatagramPacket answer = new DatagramPacket(new byte[0], 0, InetAddress.getLoopbackAddress(), 8500);
        // The private searching flag is set and showListGame is called by reflection, to see the
        // table drawn mid-search. It shows a single "Wait for a moment" row with no click
        // listener, so that row cannot be joined.
        Field looking = JoinGameActivity.class.getDeclaredField("isLookingForServer");
        looking.setAccessible(true);
        looking.set(join, true);
        Method show = JoinGameActivity.class.getDeclaredMethod("showListGame");
        show.setAccessible(true);
        show.invoke(join);
        assertEquals("Wait for a moment", firstRow(join));
        assertTrue(!((ViewGroup) join.findViewById(R.id.tableOfJoinGame)).getChildAt(0).hasOnClickListeners());
        // Clearing the flag lets the next update list the found host instead of the waiting row.
        looking.set(join, false);

        join.update("serverFound", answer);
        assertEquals("IP 127.0.0.1", firstRow(join));
        ((ViewGroup) join.findViewById(R.id.tableOfJoinGame)).getChildAt(0).performClick();
        // Tapping the row starts the next screen, with a hostPlayer whose ip is the row's address.
        assertEquals("127.0.0.1", ((Player) nextStarted().getSerializableExtra("hostPlayer")).getIp());

        ((EditText) join.findViewById(R.id.directIPInput)).setText("127.0.0.1");
        // Typing an address and pressing enter starts a deployment of type JOINGAME.
        join.findViewById(R.id.buttonEnterIp).performClick();
        Intent intent = nextStarted();
        assertSame(DeployementActivity.GameType.JOINGAME, intent.getSerializableExtra("gameType"));
        // The host must be accepting before the deployment activity built from the intent tries to
        // join.
        waitUntil(NetworkTest::hostListening);
        DeployementActivity deployement = Robolectric.buildActivity(DeployementActivity.class, intent).setup().get();
        // firstPlayerName fills in once the host's reply from its secondPlayerJoin callback
        // arrives.
        waitUntil(() -> "Host".equals(text(deployement, R.id.firstPlayerName)));
        assertEquals("Guest", text(deployement, R.id.secondPlayerName));
        assertEquals("Guest", host.getOpponentPlayer().getName());
        // Both controllers are ended so that the port and threads are free for the next test.
        deployement.getGameController().finalize();
        host.finalize();
    }

    @Test
    public void joiningAnIpWithNoHostLeavesTheScreenUnconnected() {
        // A host player whose ip is loopback, where this test starts no host.
        Player host = new Player("Opponent", R.drawable.pirate2, 1, true, "127.0.0.1");
        Intent intent = new Intent("android.intent.action.DEPLOYEMENT").putExtra("gameType", DeployementActivity.GameType.JOINGAME)
                .putExtra("hostPlayer", host).putExtra("secondPlayer", new Player("Guest", R.drawable.pirate3, false, 1));
        long start = System.currentTimeMillis();
        DeployementActivity deployement = Robolectric.buildActivity(DeployementActivity.class, intent).setup().get();
        // Building the screen must return within 3 s, so the join attempt cannot hold the main
        // thread.
        assertTrue("the UI thread is not held while joining", System.currentTimeMillis() - start < 3000);
        // No opponent controller appears, yet the host's name from the intent is still shown.
        assertNull(deployement.getGameController().getOpponentGameController());
        assertEquals("Opponent", text(deployement, R.id.firstPlayerName));
    }

    /** Both sides deployed and ready, the host's battle screen open and its enemy zone drawn. */
    private WarzoneActivity battle(DeployementActivity host, GameController guest) {
        // The guest's 2-ship takes (0, 0) and (0, 1). The host's taps there sink it in
        // aTwoPlayerGameReachesBothSides.
        guest.setShip(new ShipPosition(0, 0, Direction.HORIZONTAL), 2);
        host.findViewById(R.id.button_ship).performClick();
        guest.buttonReadyEvent();
        // The host's ready button is pressed only after the guest shows as ready. The battle
        // screen then starts.
        waitUntil(() -> "Ready".equals(text(host, R.id.secondPlayerStatus)));
        host.findViewById(R.id.button_ready).performClick();
        WarzoneActivity warzone = Robolectric.buildActivity(WarzoneActivity.class, nextStarted()).setup().get();
        // The battle opens on the host's turn.
        waitUntil(() -> "Host".equals(text(warzone, R.id.which_turn)));
        // Sizes the GL surface to 500 by 500 and draws a frame, so that a tap at (i, j) lands on
        // square (i, j).
        render(warzone.findViewById(R.id.ennemyZoneView), 1);
        return warzone;
    }

    @Test
    public void aTwoPlayerGameReachesBothSides() {
        DeployementActivity host = host(R.id.button_hostgame_wifi);
        GameController guest = joined(host);
        WarzoneActivity warzone = battle(host, guest);
        View enemy = warzone.findViewById(R.id.ennemyZoneView);

        // A hit on the guest's 2-ship.
        tap(enemy, 0, 0);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Right after the tap, the "turn of" popup must not be showing yet, because it comes after
        // a delay posted to the looper.
        assertTrue("the turn popup comes after a pause, the UI free", latest == null || !latest.isShowing()
                || !String.valueOf(shadowOf(latest).getMessage()).contains("turn of"));
        dialog("it's the turn of Guest");
        // The host screen counts one hit, and the turn has passed to the guest, whose controller
        // counts the same hit.
        assertEquals("1", text(warzone, R.id.compteur_hit_you));
        assertTrue(guest.getMyPlayer().isMyTurn());
        assertEquals(1, guest.getCompteurOpponentHit());

        // The guest aims at row 9 of the host's map: at (9, 9), or at (9, 0) if (9, 9) holds a
        // ship.
        int water = guest.getOpponentGameController().getMap().getSquare(9, 9).isShip() ? 0 : 9;
        assertTrue(!guest.askShootPosition(water, 9).isAShipHit());
        // The guest hands the turn back on its own controller and, through its proxy, on the
        // host's. The host screen then counts one miss and shows its own turn.
        guest.changeTurn();
        guest.getOpponentGameController().changeTurn();
        waitUntil(() -> "1".equals(text(warzone, R.id.compteur_miss_visitor)) && "Host".equals(text(warzone, R.id.which_turn)));

        // The second square sinks the guest's only ship. The host sees the win, and the guest gets
        // a gameOver=Host event.
        tap(enemy, 0, 1);
        dialog("Congratulation !");
        waitUntil(() -> guestEvents.contains("gameOver=Host"));
        guest.finalize();
        warzone.getGameController().finalize();
    }

    @Test
    public void aTurnCheckPostedBeforeTheEndLeavesTheEndPopupAlone() {
        DeployementActivity host = host(R.id.button_hostgame_wifi);
        GameController guest = joined(host);
        WarzoneActivity warzone = battle(host, guest);

        // The host's shot posts a delayed turn check. The guest then fires on every square of the
        // host's fleet before that check runs.
        tap(warzone.findViewById(R.id.ennemyZoneView), 9, 9);
        for (int[] square : BattleTest.ships(warzone.getGameController().getMap()))
            guest.askShootPosition(square[0], square[1]);
        AlertDialog end = dialog("Sorry ! Your fleet has been destroyed !");
        // A further second of looper time lets the earlier turn check run. Afterwards the defeat
        // popup must be the only dialog showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the turn check posted before the end does nothing", Collections.singletonList(end),
                ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).collect(Collectors.toList()));
        guest.finalize();
        warzone.getGameController().finalize();
    }

    @Test
    public void theHostIsToldWhenTheGuestQuits() {
        DeployementActivity host = host(R.id.button_hostgame_wifi);
        GameController guest = joined(host);
        WarzoneActivity warzone = battle(host, guest);
        // The guest quits mid-battle by ending its controller.
        guest.finalize();
        dialog("Your opponent quit, you win !").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
        waitUntil(warzone::isFinishing);
        // Only the host is told: the guest's screen receives no opponentDisconnected call.
        assertEquals("the side that quits is not told", 0, guestTold.size());
    }

    @Test
    public void theGuestIsToldWhenTheHostQuits() {
        DeployementActivity host = host(R.id.button_hostgame_wifi);
        GameController guest = joined(host);
        WarzoneActivity warzone = battle(host, guest);
        // Back, then yes, on the host's battle screen.
        warzone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog("Are you sure to quit this game?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The guest learns of the quit twice: as an observer event with a null value, and as a
        // screen call with asking true.
        waitUntil(() -> guestEvents.contains("opponentDisconnected=null") && !guestTold.isEmpty());
        assertEquals(Collections.singletonList(true), guestTold);
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
    }

    /** Whether the app has written more than its stream's header. */
    private static boolean written(PipedInputStream sent) {
        try {
            // An ObjectOutputStream writes a 4-byte stream header when created, so more than 4
            // bytes means a message followed. An IOException from the pipe counts as nothing
            // written.
            return sent.available() > 4;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void aPendingCallEndsAsConnectionLostWhenTheConnectionDrops() throws Exception {
        GameController guest = guest();
        PipedOutputStream remote = new PipedOutputStream();
        PipedInputStream sent = new PipedInputStream();
        // The guest reads from remote's pipe and writes into sent, so the test stands in for the
        // peer.
        guest.playerJoinGame(new PipedInputStream(remote), new PipedOutputStream(sent));
        String[] answer = { "none" };
        // ping blocks until an answer comes; the one-element array carries its result out of the
        // thread.
        Thread call = new Thread(() -> answer[0] = guest.getOpponentGameController().ping("hello"));
        call.start();
        waitUntil(() -> written(sent));
        // Closing the peer's end after the call went out makes the guest's reader hit end of
        // stream.
        remote.close();
        call.join(5000);
        // The pending call returns null, and the screen is told with asking false.
        assertNull(answer[0]);
        waitUntil(() -> guestTold.contains(false));
    }

    @Test
    public void aCallThatFailsHereIsStillAnsweredAndAForeignClassEndsTheConnection() throws Exception {
        GameController guest = new GameController(new Player("Guest", R.drawable.pirate3, true, 2));
        guest.setDeployementIHMInterface(guestScreen);
        PipedOutputStream remote = new PipedOutputStream();
        PipedInputStream sent = new PipedInputStream();
        guest.playerJoinGame(new PipedInputStream(remote), new PipedOutputStream(sent));
        // The test speaks the protocol itself through an ObjectOutputStream on the guest's
        // incoming pipe.
        ObjectOutputStream peer = new ObjectOutputStream(remote);
        // With no opponent player yet, handing over the turn throws on this side
        peer.writeObject(Message.createMethodeCall("changeTurn", new LinkedList<>()));
        peer.flush();
        waitUntil(() -> written(sent));
        // sent is read from its start: first the header the guest wrote, then its answer. The
        // answer is a METHOD_ANSWER carrying null even though the call failed.
        Message answer = (Message) new ObjectInputStream(sent).readObject();
        assertSame(Message.Type.METHOD_ANSWER, answer.type);
        assertNull(answer.answer);

        // An answer carrying a Date, to a call never made. Receiving it ends the connection, and
        // the guest's screen is told with asking true.
        peer.writeObject(Message.createFunctionAnswer("ping", new Date()));
        peer.flush();
        waitUntil(() -> guestTold.contains(true));
    }

    @Test
    public void callsCrossingEachOtherArriveWhole() throws Exception {
        GameController host = new GameController(new Player("Host", R.drawable.pirate1, true, 1));
        host.startHostGame();
        waitUntil(NetworkTest::hostListening);
        GameController guest = guest();
        assertTrue(guest.startJoinGame(null, "127.0.0.1"));
        // The host has an opponent once its accept has returned.
        waitUntil(() -> host.getOpponentGameController() != null);
        // Each side needs a map of its own for the other side to fetch.
        host.generateMap();
        guest.generateMap();
        List<Object> maps = Collections.synchronizedList(new ArrayList<>());
        List<Thread> callers = new ArrayList<>();
        // One thread per side calls getMap on the other side 20 times at once, so calls and
        // answers cross on the same connection in both directions. Getting 40 results with no null
        // means none was lost or mixed up.
        for (GameController side : Arrays.asList(host, guest)) {
            callers.add(new Thread(() -> {
                for (int call = 0; call < 20; call++)
                    maps.add(side.getOpponentGameController().getMap());
            }));
            callers.get(callers.size() - 1).start();
        }
        for (Thread caller : callers)
            caller.join(10000);
        assertEquals(40, maps.size());
        assertTrue(maps.toString(), !maps.contains(null));
        guest.finalize();
        host.finalize();
    }

    /** Keeps the server socket that the app listens on, so that a test can connect a device. */
    @Implements(BluetoothAdapter.class)
    public static class RecordingBluetoothAdapter extends ShadowBluetoothAdapter {
        /**
         * Set by every listen call. Static, so a test must reset it to null before use.
         */
        static BluetoothServerSocket serverSocket;

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            // Records the socket returned by the default shadow.
            return serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    /**
     * The shadow socket's pipe fails a read once the thread that last wrote to it has ended, as the
     * app's accepting thread does: a thread of the device's own copies what the app sends.
     */
    private static PipedInputStream relay(PipedInputStream fromApp) throws IOException {
        // Polls the app's pipe every 5 ms and copies whatever is available into a pipe that only
        // this thread writes. It reads at most what is available, so a read never blocks.
        PipedInputStream toDevice = new PipedInputStream();
        PipedOutputStream copy = new PipedOutputStream(toDevice);
        Thread relay = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    // An available count of 0 waits instead of reading; the loop ends only when a
                    // pipe throws.
                    if (fromApp.available() > 0)
                        copy.write(buffer, 0, fromApp.read(buffer, 0, Math.min(fromApp.available(), buffer.length)));
                    else
                        Thread.sleep(5);
                }
            } catch (IOException | InterruptedException e) {
                // the app closed its end
            }
        });
        // A daemon thread, so that a relay still running never keeps the test JVM alive.
        relay.setDaemon(true);
        relay.start();
        return toDevice;
    }

    @Test
    @Config(shadows = RecordingBluetoothAdapter.class)
    public void bluetoothHostPlaysWithAConnectedDevice() throws Exception {
        // Cleared, since the static field can hold the socket from an earlier test.
        RecordingBluetoothAdapter.serverSocket = null;
        DeployementActivity host = host(R.id.button_hostgame_bluetooth);
        dialog("Bluetooth network");
        // The app starts listening after the popup, on another thread.
        waitUntil(() -> RecordingBluetoothAdapter.serverSocket != null);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // deviceConnected makes the app's pending accept return a socket for that remote device.
        BluetoothSocket socket = shadowOf(RecordingBluetoothAdapter.serverSocket)
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        ShadowBluetoothSocket device = shadowOf(socket);
        GameController guest = guest();
        // The guest reads what the app sends, through the relay, and writes into the feeder that
        // the app reads.
        guest.playerJoinGame(relay(device.getOutputStreamSink()), device.getInputStreamFeeder());
        // An answered ping shows that both directions work before the players are exchanged.
        assertTrue(guest.testPing());
        guest.sendMyPlayer();
        waitUntil(() -> "Guest".equals(text(host, R.id.secondPlayerName)));
        assertEquals("Host", guest.getOpponentPlayer().getName());
    }
}
