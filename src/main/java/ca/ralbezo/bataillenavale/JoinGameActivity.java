/*
 * Lists games found on the local network and lets the player join one, either from the list or by
 * typing an address. Each refresh stops the discoverer, clears listGame and starts a
 * DiscoverThread, which redraws the table before and after discovery. Every serverFound event from
 * the discoverer adds a game and redraws again. showListGame rebuilds listPlayer and the table
 * rows on the UI thread. onClick maps a tapped row back to its Player and hands it to the
 * deployment screen as host, with the local player as second player.
 */
package ca.ralbezo.bataillenavale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ca.ralbezo.bataillenavale.entity.GameToJoin;
import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.network.NetworkDiscover;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class JoinGameActivity extends MyActivity implements View.OnClickListener, Observer {

    private static final long serialVersionUID = 7892526022697630316L;
    /**
     * Discovered games, replaced by a new synchronized list on each refresh and read by
     * showListGame to build the rows.
     */
    private List<GameToJoin> listGame;
    /**
     * True only while DiscoverThread is between its two redraws; it chooses which placeholder text
     * shows when no game is listed.
     */
    private boolean isLookingForServer;
    private NetworkDiscover discover;

    public Player currentPlayer;
    public EditText directIPInput;
    public TableLayout tableView;
    /**
     * Maps a row key to its Player: i * 10 + 10 for the i-th game, or 0 for the placeholder. It is
     * rebuilt on each redraw, so clicks resolve against the latest table.
     */
    public Hashtable<Integer, Player> listPlayer;
    public Button refreshButton;
    public Button directIPButton;

    /**
     * Given a row id, marks that row as pressed by swapping its background.
     */
    private void applyHoverOnButton(int tableRowId) {
        findViewById(tableRowId).setBackgroundResource(R.drawable.bigbuttompattern);
    }

    @Override
    public void onClick(View v) {

        Log.i("onClick", "Try to join a game, v.getId() : " + v.getId());
        if (v.getId() == R.id.buttonRefresh) {
            // If you push on refresh button
            refreshJoinGameList();

        } else {
            // Rows get ids of player key + 100, so a tap on the second listed game (key 20, row id
            // 120) looks up key 20. The direct-address button builds an opponent with id 1 and the
            // entered text, as typed, as its IP.
            Player p;
            if (v.getId() == R.id.buttonEnterIp) {
                // On button connection
                p = new Player("Opponent", R.drawable.pirate2, 1, true, directIPInput.getText().toString());
            } else {
                // A listed player

                p = listPlayer.get(v.getId() - 100);
                applyHoverOnButton(v.getId());

            }

            // A lookup that finds no Player leaves the screen as it is.
            if (p != null) {
                Log.i("onClick", "Hostplayer : " + p);

                Intent openDeployementActivity = new Intent("android.intent.action.DEPLOYEMENT");

                Bundle b = new Bundle();
                // The deployment screen receives the game type, the chosen opponent as host and
                // the local player as second player.
                b.putSerializable("gameType", DeployementActivity.GameType.JOINGAME);
                b.putSerializable("hostPlayer", p);
                b.putSerializable("secondPlayer", currentPlayer);

                openDeployementActivity.putExtras(b);

                startActivity(openDeployementActivity);
                // Finishing here removes this list from the back stack, so Back from the
                // deployment screen does not return to it.
                finish(); // Bye Bye
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.joingame);
        // mAdb exists only after super.onCreate, because MyActivity builds it there.
        this.mAdb.setCancelable(true);

        // Requires the currentPlayer extra, which PlayActivity's join handler sets.
        currentPlayer = (Player) this.getIntent().getExtras().getSerializable("currentPlayer");

        directIPInput = ((EditText) this.findViewById(R.id.directIPInput));
        tableView = (TableLayout) this.findViewById(R.id.tableOfJoinGame);
        refreshButton = (Button) this.findViewById(R.id.buttonRefresh);
        directIPButton = (Button) this.findViewById(R.id.buttonEnterIp);

        refreshButton.setOnClickListener(this);
        directIPButton.setOnClickListener(this);

        // Registering as observer routes serverFound events to update. No search starts here;
        // onResume starts the first one.
        discover = new NetworkDiscover(8500);
        discover.addObserver(this);

        isLookingForServer = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the discoverer when the screen is destroyed.
        discover.finalize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground restarts discovery with an empty list.
        refreshJoinGameList();
    }

    public void refreshJoinGameList() {
        // Stops any running search before the list it was filling is replaced.
        discover.stopThread();
        // Filled by the discovery thread while the UI thread shows it
        listGame = Collections.synchronizedList(new ArrayList<GameToJoin>());
        Thread t = new DiscoverThread();
        t.start();
    }

    /**
     * Show the content of listGame in the TableLayout
     */
    private void showListGame() {
        runOnUiThread(new Runnable() {
            public void run() {
                listPlayer = new Hashtable<Integer, Player>();

                // Keys start at 10 and step by 10: three games get keys 10, 20 and 30, which
                // leaves 0 free for the placeholder.
                for (int i = 0; i < listGame.size(); i++) {
                    // Initializing the Players
                    int id = i * 10 + 10;
                    listPlayer.put(id, new Player(listGame.get(i).getName(), R.drawable.pirate1, id, true, listGame.get(i).getIp()));
                }

                // An empty list still gets one row, and its text depends on whether discovery is
                // running.
                if (listGame.size() == 0) {
                    if (!isLookingForServer)
                        listPlayer.put(0, new Player("No player available", R.drawable.pirate1, 0, true, "0"));
                    else
                        listPlayer.put(0, new Player("Wait for a moment", R.drawable.pirate1, 0, true, "0"));
                }

                tableView.removeAllViews();

                Player currentPlayer;

                // Rows follow the Hashtable's key enumeration, which need not match discovery
                // order.
                Enumeration<Integer> e = listPlayer.keys();
                while (e.hasMoreElements()) {

                    currentPlayer = listPlayer.get(e.nextElement());

                    TableRow tableRow = new TableRow(JoinGameActivity.this);

                    // Row id is key + 100 and label id is key + 200. onClick reverses the first
                    // offset, so changing it needs a matching change there.
                    tableRow.setId(currentPlayer.getId() + 100);

                    tableRow.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    tableRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    // The placeholders ("No player available", "Wait for a moment"), with id 0, are
                    // left without a click listener.
                    if (currentPlayer.getId() != 0) {
                        tableRow.setOnClickListener(JoinGameActivity.this);
                    }

                    TextView labelPlayer = new TextView(JoinGameActivity.this);
                    labelPlayer.setHeight(50);
                    labelPlayer.setTextSize(24);
                    labelPlayer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    labelPlayer.setId(currentPlayer.getId() + 200);
                    labelPlayer.setText(currentPlayer.getName());
                    labelPlayer.setTextColor(getResources().getColor(R.color.waiting_text_color));

                    labelPlayer.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    tableRow.addView(labelPlayer);
                    tableView.addView(tableRow, new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            }
        });

    }

    class DiscoverThread extends Thread {
        public void run() {
            // The flag is set before the first redraw, so an empty table reads "Wait for a
            // moment". Once getServerIp returns, the flag is cleared and the second redraw shows
            // the final list or "No player available".
            isLookingForServer = true;
            showListGame();
            discover.getServerIp();
            isLookingForServer = false;
            showListGame();
        }
    }

    @Override
    public void update(String id, Object obj) {
        // Each serverFound event carries a DatagramPacket. The sender's address becomes both the
        // shown name ("IP " plus the address) and the join address, and every packet adds a row,
        // repeats from one host included.
        if (id.equals("serverFound")) {
            DatagramPacket packet = (DatagramPacket) obj;
            GameToJoin broadcastFriend = new GameToJoin();
            broadcastFriend.setName("IP " + packet.getAddress().getHostAddress());
            broadcastFriend.setIp(packet.getAddress().getHostAddress());
            listGame.add(broadcastFriend);
            showListGame();
        }
    }

}
