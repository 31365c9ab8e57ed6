package ca.ralbezo.bataillenavale;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ca.ralbezo.bataillenavale.entity.Armada;
import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.ia.DeployementComputer;
import ca.ralbezo.bataillenavale.ia.GameControllerComputer;
import ca.ralbezo.bataillenavale.network.NetworkDiscover;
import ca.ralbezo.bataillenavale.util.log.Log;
import ca.ralbezo.bataillenavale.web.WebAccess;

import java.util.Map;

/**
 * 
 * This class represents the View of the DeploymentController, it display the
 * placement of the ship on the map and handle the configuration of the two
 * player.
 * 
 * 
 */
@SuppressLint("ResourceAsColor")
public class DeployementActivity extends MyActivity implements
		View.OnClickListener, DeployementIHMInterface, Observer {
	private static final long serialVersionUID = 1L;

	private enum GameStatus {
		DEPLOYEMENT, WAITING_SECOND_PLAYER
	}

	// GameStatus
	private GameStatus gameStatus;

	/**
	 * 
	 * Used to identify type of launched game.
	 * 
	 */
	public enum GameType {
		HOSTGAME, HOSTGAME_BLUETOOTH, JOINGAME, SOLO
	}

	// Players
	private Player ourPlayer;

	/**
	 * The host row on screen. ourPlayer always points at either this instance or secondPlayer, and
	 * the checks in this class depend on that identity.
	 */
	private Player hostPlayer;

	private Player secondPlayer;

	// WebAccess
	private WebAccess webAccess;

	// Interface

	private Button buttonReady;

	private Button buttonShuffle;

	private ImageButton buttonHelp;

	private TextView title;

	// First player IHM

	private TextView hosterName, secondPlayerName;

	private TextView hosterStatus;

	private TextView secondPlayerStatus;

	private ImageView hosterAvatar;

	private ImageView secondPlayerAvatar;

	private ImageView hosterTickReady;

	private ImageView secondPlayerTickReady;

	// Available Ships
	private TextView[] numberOfShipOfSize;

	// NetworkDiscover
	private NetworkDiscover discover;

	private Thread discoverThread;

	private int idHostGame;

	public GameController getGameController() {
		return gameController;
	}

	public GameStatus getGameStatus() {
		return gameStatus;
	}

	public Player getHostPlayer() {
		return hostPlayer;
	}

	public Player getOurPlayer() {
		return ourPlayer;
	}

	public Player getSecondPlayer() {
		return secondPlayer;
	}

	/**
	 * 
	 * Used to hide the second player if it's not linked.
	 * 
	 */
	public void hideSecondPlayer() {
		secondPlayerName.setVisibility(View.INVISIBLE);
		secondPlayerStatus.setVisibility(View.INVISIBLE);
		secondPlayerAvatar.setVisibility(View.INVISIBLE);
		secondPlayerTickReady.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * This method is called when the host player is set, it will initialize
	 * the host player in the UI.
	 * 
	 */
	@SuppressLint("ResourceAsColor")
	public void initHosterPlayer() {
		// Posted to the UI thread so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hosterName.setText(getHostPlayer().getName());
				hosterStatus.setText(R.string.unready_text);
				hosterStatus.setTextColor(getResources().getColor(R.color.waiting_text_color));
				hosterAvatar.setImageResource(getHostPlayer().getAvatarId());
			}
		});
	}

	/**
	 * 
	 * This method will be called if a second player joins and will update the
	 * UI.
	 * 
	 */
	public void initSecondPlayer() {
		secondPlayerName.setText(getSecondPlayer().getName());
		secondPlayerAvatar.setImageResource(getSecondPlayer().getAvatarId());
		secondPlayerStatus.setText(R.string.wait_other_player);
		hosterStatus.setText(R.string.unready_text);
	}

	@Override
	public void onClick(View v) {
		// Only the ready button is handled. Its listener is this activity once unblocked.
		switch (v.getId()) {
		case R.id.button_ready:
			onClickReadyButton();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * This event will occur when the ready button is pressed.
	 * 
	 */
	public void onClickReadyButton() {
		// Change the local player to ready within the gameController
		gameController.buttonReadyEvent();
	}

	/**
	 * 
	 * This method will be called when the intent is started, it will create the
	 * IHM and handle the type of launched game.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(getClass().getSimpleName(), "DeployementActivity onCreate");
		setContentView(R.layout.deployement);

		webAccess = new WebAccess(getApplicationContext());

		mAdb = new AlertDialog.Builder(this);

		// Init the interface attributes

		buttonReady = (Button) findViewById(R.id.button_ready);

		buttonShuffle = (Button) findViewById(R.id.button_ship);

		title = (TextView) findViewById(R.id.title);

		hosterName = (TextView) findViewById(R.id.firstPlayerName);

		secondPlayerName = (TextView) findViewById(R.id.secondPlayerName);

		hosterStatus = (TextView) findViewById(R.id.firstPlayerStatus);

		secondPlayerStatus = (TextView) findViewById(R.id.secondPlayerStatus);

		hosterAvatar = (ImageView) findViewById(R.id.firstPlayerAvatar);

		secondPlayerAvatar = (ImageView) findViewById(R.id.secondPlayerAvatar);

		hosterTickReady = (ImageView) findViewById(R.id.firstPlayerTick);

		secondPlayerTickReady = (ImageView) findViewById(R.id.secondPlayerTick);

		// Indexed directly by ship size, so only slots 2 to 5 get a view and slots 0 and 1 stay
		// null. A size outside 2 to 5 in the armada map would fail in updateNumberOfSizeShip.
		numberOfShipOfSize = new TextView[6];

		numberOfShipOfSize[5] = (TextView) findViewById(R.id.numberShipSize5);

		numberOfShipOfSize[4] = (TextView) findViewById(R.id.numberShipSize4);

		numberOfShipOfSize[3] = (TextView) findViewById(R.id.numberShipSize3);

		numberOfShipOfSize[2] = (TextView) findViewById(R.id.numberShipSize2);

		// Kept hidden until the controller calls unblockReadyButton.
		buttonReady.setVisibility(View.INVISIBLE);

		buttonShuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameController.generateMap();
			}
		});

		buttonHelp = (ImageButton) findViewById(R.id.button_help);
		buttonHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});

		// Depending on game type, change the interface.
		Bundle extras = getIntent().getExtras();
		// With no gameType, no controller is created and the screen shows only the static layout.
		GameType gameType = (GameType) extras.getSerializable("gameType");
		if (gameType != null) {

			switch (gameType) {
			case HOSTGAME:
				title.setText(R.string.wait_other_player);
				onHostGameAction((Player) extras.getSerializable("hostPlayer"));
				break;

			case HOSTGAME_BLUETOOTH:
				title.setText(R.string.wait_other_player);
				onHostGameBluetoothAction((Player) extras
						.getSerializable("hostPlayer"));
				break;
			case JOINGAME:
				title.setText("Deployement");
				onJoinGameAction((Player) extras.getSerializable("hostPlayer"),
						(Player) extras.getSerializable("secondPlayer"));
				break;

			case SOLO:
				title.setText("Deployement");
				onSoloGame((Player) extras.getSerializable("hostPlayer"));
				break;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 is the help dialog opened by the help button. Ids other than 0 and 1 return null.
		switch (id) {
		case 0:
			HelpActivity.Builder customBuilder = new HelpActivity.Builder(this);
			customBuilder.setCloseButton("Close",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = customBuilder.create();
			break;
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Help").setMessage("Help message")
					.setNeutralButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (discover != null)
			discover.stopThread();
		unbindDrawables(findViewById(R.id.deployementLayout));
	}

	/**
	 * 
	 * This method will be called if the launched game is a host game (internet
	 * or LAN).
	 * 
	 */
	public void onHostGameAction(Player hostPlayer) {
		// Get and display the IP address
		Log.e(getClass().getSimpleName(), "showDialog START");
		printPopup("Waiting for an other player", "Your ip is : "
				+ WebAccess.getIpAddress());
		Log.e(getClass().getSimpleName(), "showDialog END");

		// Handle status of the player and the Game
		setOurPlayer(hostPlayer);
		setHostPlayer(hostPlayer);
		// Hides the second player row and the ready button until an opponent arrives.
		waitOtherPlayer();
		// discover is assigned inside this thread, so it can still be null right after start().
		// That is why every use of discover is null-checked.
		discoverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				discover = new NetworkDiscover(8500);
				discover.waitingForDiscover();
			}
		});

		discoverThread.start();

		Log.e(getClass().getSimpleName(), "My IP : " + WebAccess.getIpAddress());

		// The IP is set before the controller is built from this player.
		hostPlayer.setIp(WebAccess.getIpAddress());
		Log.e(getClass().getSimpleName(), "The hostPlayer is: " + hostPlayer);
		gameController = new GameController(hostPlayer);
		gameController.addObserver(this);
		updateNumberOfSizeShip(gameController.getArmada()
				.getNbShipsAvailableBySize());

		gameController.setDeployementIHMInterface(this);
		// Hosting runs on its own thread: a failure there reaches this screen as a lost connection.
		try {
			gameController.startHostGame();
		} catch (Exception e) {
			System.err.println("Error in launching server");
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * This method will be called if the launched game is a bluetooth host game.
	 * 
	 */
	public void onHostGameBluetoothAction(Player hostPlayer) {
		// Display the waiting popup
		Log.e(getClass().getSimpleName(), "showDialog START");
		printPopup("Waiting for an other player", "Bluetooth network");
		Log.e(getClass().getSimpleName(), "showDialog END");

		// Handle status of the player and the Game
		setOurPlayer(hostPlayer);
		setHostPlayer(hostPlayer);
		waitOtherPlayer();

		gameController = new GameController(hostPlayer);
		gameController.addObserver(this);
		updateNumberOfSizeShip(gameController.getArmada()
				.getNbShipsAvailableBySize());

		gameController.setDeployementIHMInterface(this);
		try {
			gameController.startHostGameBluetooth();
		} catch (Exception e) {
			System.err.println("Error in launching server");
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * This method will be called if the launched game is a joined game.
	 * 
	 */
	public void onJoinGameAction(final Player hostPlayer, Player secondPlayer) {
		// Handle status of the player and the Game
		setHostPlayer(hostPlayer);
		// ourPlayer must be set before secondPlayerJoin so that hostPlayer != ourPlayer there and
		// the host-only branch is skipped.
		setOurPlayer(secondPlayer);
		setSecondPlayer(secondPlayer);
		secondPlayerJoin(secondPlayer);

		gameController = new GameController(secondPlayer);
		gameController.addObserver(this);

		updateNumberOfSizeShip(gameController.getArmada()
				.getNbShipsAvailableBySize());

		gameController.setDeployementIHMInterface(this);

		// The connection is made off the UI thread, which is not held meanwhile, for this screen's
		// controller.
		final GameController joiningController = gameController;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A host with no IP gets no connection attempt, and the deployment screen still opens.
				if (hostPlayer.getIp() != null) {
					Log.e(DeployementActivity.this.getClass().getSimpleName(), "The hostPlayer is: "
							+ hostPlayer);
					Log.e(DeployementActivity.this.getClass().getSimpleName(),
							"We will try to do a connection with hostPlayer : "
									+ hostPlayer);
					if (!joiningController.startJoinGame(WebAccess.getIpAddress(),
							hostPlayer.getIp())) {
						System.err
								.println("Error in connection with the opponent server");
					} else {
						joiningController.sendMyPlayer();
					}
				} else {
					Log.e(DeployementActivity.this.getClass().getSimpleName(), "No IP, it's a solo game");
				}
			}
		}).start();
	}

	/**
	 * Event used to ALERT the user about his future actions.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The confirmation answer is read on a separate thread, so this handler returns at once.
		// Leaving to the menu, stopping discovery and finalizing the controller happen only on a
		// positive answer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.confirmeAction("Are you sure to quit this game?", "Yes", "No");
			Thread thread = new Thread() {
				public void run() {
					if (getAnswer()) {
						Intent openMenuActivity = new Intent(
								"android.intent.action.MENU");
						startActivity(openMenuActivity);
						if (discover != null) {
							discover.stopThread();
						}
						gameController.finalize();
						finish();
					}
				}
			};
			thread.start();
		}
		// Returns true for every key, so no key press reaches the default handling, including
		// back.
		return true;
	}

	/**
	 * 
	 * This method will be called if the launched game is SOLO.
	 * 
	 */
	public void onSoloGame(Player hostPlayer) {
		printPopup("Waiting...");
		Log.e(getClass().getSimpleName(), "My player : " + hostPlayer);

		gameController = new GameController(hostPlayer);
		gameController.addObserver(this);
		updateNumberOfSizeShip(gameController.getArmada()
				.getNbShipsAvailableBySize());
		gameController.setDeployementIHMInterface(this);

		Player computer = new Player("Computer", R.drawable.computer_pirate,
				false, 0);
		// The computer plays at the same level as the local player.
		computer.setLevel(hostPlayer.getLevel());

		setHostPlayer(hostPlayer);
		setOurPlayer(hostPlayer);
		setSecondPlayer(computer);
		secondPlayerJoin(computer);
		gameController.whoIAm(computer);

		GameController gameControllerComputer = new GameControllerComputer(
				computer);
		// The computer's controller drives a DeployementComputer instead of this activity.
		gameControllerComputer
				.setDeployementIHMInterface(new DeployementComputer());
		gameControllerComputer.whoIAm(hostPlayer);

		// The two controllers are linked both ways, so each one sees the other as its opponent.
		gameController.opponentJoinMyGame(gameControllerComputer);
		gameControllerComputer.opponentJoinMyGame(gameController);

		// The computer is now ready
		gameControllerComputer.buttonReadyEvent();

	}

	/**
	 * This method is called when the program is not display on the screen
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Discovery stops whenever the activity leaves the screen, not only when it is destroyed.
		if (discover != null)
			discover.stopThread();
	}

	/**
	 * 
	 * This method will be called to put the hoster player from "idle" mode to
	 * the "ready" mode.
	 * 
	 */
	public void readyHosterPlayer() {
		// Posted to the UI thread so readyPlayer can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateReadyPlayer(hosterStatus, hosterTickReady, hostPlayer);
			}
		});
	}

	/**
	 * 
	 * This method will be called to put a player from "idle" mode to the
	 * "ready" mode.
	 * 
	 */
	@Override
	public void readyPlayer(Player player) {
		// Players are compared by reference, so the argument must be the same instance stored as
		// hostPlayer. Any other object, including an equal copy, updates the second player's row.
		if (player == hostPlayer)
			readyHosterPlayer();
		else
			readySecondPlayer();
	}

	/**
	 * 
	 * This method will be called to put the second player from "idle" mode to
	 * the "ready" mode.
	 * 
	 */
	public void readySecondPlayer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateReadyPlayer(secondPlayerStatus, secondPlayerTickReady,
						secondPlayer);
			}
		});
	}

	/**
	 * 
	 * This method is called when a second player join the Deployement phase.
	 * 
	 */
	@Override
	public void secondPlayerJoin(Player secondPlayer) {
		gameStatus = GameStatus.DEPLOYEMENT;
		// Runs only on the hosting side once the controller exists. It sends our player, removes
		// the web host entry, stops discovery and closes the waiting popup.
		if (gameController != null && hostPlayer == ourPlayer) {
			gameController.sendMyPlayer();
			webAccess.deleteHost(idHostGame);
			if (discover != null)
				discover.stopThread();
			closePopup();
		}
		// The view updates are posted to the UI thread. initSecondPlayer relies on running inside
		// this block rather than posting itself.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				title.setText("Deployement");
				initSecondPlayer();
				unhideSecondPlayer();
				// Both rows start the deployment phase as not ready.
				unreadyPlayer(hostPlayer);
				unreadyPlayer(getSecondPlayer());
			}
		});
	}

	/**
	 * 
	 * This method is called when the deployment phase is configured to set the
	 * host player.
	 * 
	 */
	public void setHostPlayer(Player hostPlayer) {
		this.hostPlayer = hostPlayer;
		initHosterPlayer();
	}

	/**
	 * Used to initialize the opponent player
	 */
	@Override
	public void setOpponentPlayer(Player secondPlayer) {
		// ourPlayer is the same instance as hostPlayer only on the hosting side. When we joined,
		// the opponent is the host, so it fills the host slot instead.
		if (hostPlayer != ourPlayer) {
			setHostPlayer(secondPlayer);
		} else {
			setSecondPlayer(secondPlayer);
		}
	}

	/**
	 * 
	 * This method is used to set the local player to a given player.
	 * 
	 */
	public void setOurPlayer(Player ourPlayer) {
		this.ourPlayer = ourPlayer;
	}

	/**
	 * 
	 * This method is called when the deployment phase is configured to set the
	 * second player.
	 * 
	 */
	public void setSecondPlayer(Player secondPlayer) {
		this.secondPlayer = secondPlayer;
	}

	/**
	 * 
	 * This method will be called to switch to Warzone view.
	 * 
	 */
	@Override
	public void switchViewToWarzone() {
		new Thread() {
			public void run() {
				// The controller is stored before the warzone activity starts so that activity can
				// take it over.
				SharedObjects.setGameController(gameController);
				Intent WarZoneActivity = new Intent(
						"android.intent.action.WARZONE");
				startActivity(WarZoneActivity);
				finish();
			}
		}.start();
	}

	/**
	 * 
	 * This method will be called to put the button READY from {INVISIBLE} to
	 * {VISIBLE}.
	 * 
	 */
	@Override
	public void unblockReadyButton() {
		// The click listener is attached here, so the ready button has no handler until it is
		// first unblocked.
		buttonReady.setVisibility(View.VISIBLE);
		buttonReady.setOnClickListener(this);
	}

	/**
	 * 
	 * This method will be called to unhide the second player information.
	 * 
	 */
	public void unhideSecondPlayer() {
		secondPlayerName.setVisibility(View.VISIBLE);
		secondPlayerStatus.setVisibility(View.VISIBLE);
		secondPlayerAvatar.setVisibility(View.VISIBLE);
		secondPlayerTickReady.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * This method will be called to put a player from "ready" mode to the
	 * "unready" mode.
	 * 
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	public void unreadyPlayer(Player player) {
		TextView status;
		ImageView tick;
		// Same reference rule as readyPlayer: anything that is not the hostPlayer instance updates
		// the second player's row.
		if (player == hostPlayer) {
			status = hosterStatus;
			tick = hosterTickReady;
		} else {
			status = secondPlayerStatus;
			tick = secondPlayerTickReady;
		}
		status.setText(R.string.unready_text);
		status.setTextColor(getResources().getColor(R.color.unready_text_color));
		tick.setVisibility(View.INVISIBLE);
	}

	@Override
	public void update(String id, Object obj) {
		if (obj instanceof Armada) {
			// Observer notifications may arrive off the UI thread. The armada is handed to
			// UpdateThread and read back on the UI thread. Notifications that are not Armada
			// objects are ignored.
			runOnUiThread(new UpdateThread(obj) {
				@Override
				public void run() {
					Armada armada = (Armada) obj;
					updateNumberOfSizeShip(armada.getNbShipsAvailableBySize());
				}
			});
		}
	}

	/**
	 * 
	 * This method is called to refresh the displayed number of ship linked to
	 * the local player depending on the ship sizes.
	 * 
	 */
	public void updateNumberOfSizeShip(Map<Integer, Integer> availableShip) {
		// Each key is used as an array index. For example, {5=1, 3=2} sets the size-5 label to "1
		// X" and the size-3 label to "2 X", and leaves the other labels unchanged.
		for (Integer sizeOfShip : availableShip.keySet()) {
			numberOfShipOfSize[sizeOfShip].setText(String
					.valueOf(availableShip.get(sizeOfShip)) + " X");
		}
	}

	/**
	 * 
	 * This method is used to change the status of a particular player to
	 * "ready".
	 * 
	 */
	@SuppressLint("ResourceAsColor")
	public void updateReadyPlayer(TextView status, ImageView tickReady,
			Player player) {
		status.setText(R.string.ready_text);
		status.setTextColor(getResources().getColor(R.color.ready_text_color));
		tickReady.setVisibility(View.VISIBLE);
		// The ready button is hidden only when the local player becomes ready.
		if (player == ourPlayer) {
			buttonReady.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 
	 * This method is called to put the deployement phase in waiting second
	 * player mode.
	 * 
	 */
	public void waitOtherPlayer() {
		gameStatus = GameStatus.WAITING_SECOND_PLAYER;
		hideSecondPlayer();
		buttonReady.setVisibility(View.INVISIBLE);
		unreadyPlayer(hostPlayer);
	}

	@Override
	public void blockReadyButton() {
		this.buttonReady.setVisibility(View.INVISIBLE);
	}
}
