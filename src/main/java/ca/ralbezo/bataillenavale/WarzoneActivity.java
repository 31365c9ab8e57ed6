package ca.ralbezo.bataillenavale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.ia.GameControllerComputer;
import ca.ralbezo.bataillenavale.util.log.Log;

/**
 *
 * 
 * Classe de l'activité de la zone de jeu
 *
 */
public class WarzoneActivity extends MyActivity implements Observer
{
    private static final long serialVersionUID = -5990476289440602210L;

    /**
     * TextView pour le score hit du premier joueur
     */
    private transient TextView mCompteurYouHit;
    /**
     * TextView pour le score miss du premier joueur
     */
    private transient TextView mCompteurYouMiss;
    
    /**
     * TextView pour le score hit du visiteur
     */
    private transient TextView mCompteurOpponentHit;
    /**
     * TextView pour le score miss du visiteur
     */
    private transient TextView mCompteurOpponentMiss;
    /**
     * TextView pour le nom du premier joueur
     */
    private transient TextView mJoueur1ID;
    /**
     * TextView pour le nom du visiteur
     */
    private transient TextView mJoueur2ID;
    /**
     * ImageView pour l'Avatar du premier joueur
     */
    private transient ImageView mHosterAvatar;
    /**
     * ImageView pour l'Avatar du visiteur
     */
    private transient ImageView mOpponentAvatar;
    
    /**
     * TextView pour afficher a qui c'est le tour
     */
    private transient TextView mWhoTurn;
    
    /**
     * Chronometre pour le temps de partie
     */
    private transient Chronometer chrono;
    
    /**
     * temps ecoule entre deux destruction de l'activite
     */
    private transient long elapsedTime;
    
    /**
     * variable pour gerer le thread
     */
    private transient Handler handler;

    /**
     * vrai une fois la partie finie
     */
    private transient boolean isGameOver;

    /**
     * Binds the views, reads the shared GameController, fills names, avatars and counters, shows
     * the waiting popup, then starts the game clock. Turn setup and observer registration are
     * handed to InitThread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("WarzoneActivity" , " onCreate" );
       
        //lancement initialisation IHM de la classe
       
        Log.e("WarzoneActivity" , "linkage avec le xml" );
        setContentView(R.layout.warzone);
        this.mCompteurYouHit = (TextView) findViewById(R.id.compteur_hit_you ) ;
        this.mCompteurYouMiss = (TextView) findViewById(R.id.compteur_miss_you );
        this.mCompteurOpponentHit = (TextView) findViewById(R.id.compteur_hit_visitor ) ;
        this.mCompteurOpponentMiss = (TextView) findViewById(R.id.compteur_miss_visitor );
        this.mJoueur1ID = (TextView) findViewById(R.id.joueur1_id);
        this.mJoueur2ID = (TextView) findViewById(R.id.joueur2_id);
        this.mHosterAvatar = (ImageView) findViewById(R.id.avatar_you);
        this.mOpponentAvatar = (ImageView) findViewById(R.id.avatar_visitor);
        this.mWhoTurn = (TextView) findViewById(R.id.which_turn);
        this.chrono = (Chronometer) findViewById(R.id.chronometre);
       
        //Recuperation des donnees fournies par le GameController.
        this.gameController = SharedObjects.getGameController();
       
        //On vire l'IHM du deploiement
        this.gameController.removeDeployementIHM();
       
        //on set les textes pour les scores, les identiants des deux joueurs
        this.mJoueur1ID.setText(this.gameController.getMyPlayer().getName());
        this.mJoueur2ID.setText(this.gameController.getOpponentPlayer().getName());
        //on set les avatars
        this.mHosterAvatar.setImageResource(this.gameController.getMyPlayer().getAvatarId());
        this.mOpponentAvatar.setImageResource(this.gameController.getOpponentPlayer().getAvatarId());
        this.mCompteurYouHit.setText("" + this.gameController.getCompteurLocalHit());
        this.mCompteurYouMiss.setText("" + this.gameController.getCompteurLocalMiss());
        this.mCompteurOpponentHit.setText("" + this.gameController.getCompteurOpponentHit());
        this.mCompteurOpponentMiss.setText("" + this.gameController.getCompteurOpponentMiss());
        
        //on lance la popup pour attendre
        this.printPopup("Waiting for an other player...", new AlertDialog.Builder(this));
        
        // onCreate runs on the UI thread, so this Handler posts to the UI thread. Runnables posted
        // through it may touch views.
        this.handler = new Handler();
        //initialisation avec un thread s'il y a potentiellement de l'attente, no stress no life
        Thread t= new Thread(){
            @Override
            public void run(){
                // The worker thread only posts InitThread. InitThread therefore runs on the UI
                // thread after onCreate returns, once the waiting popup is already shown.
                handler.post(new InitThread());
            }
        };
        t.start();
       
        //on prepare le chrono
        this.chrono.setText("00:00");
        //on parametre le chrono, et on commence un nouveau chrono
        this.elapsedTime = this.gameController.getElapsedTime();
        Log.e("WarzoneActivity", "elapsed time saved : "+this.elapsedTime);
        
        // -1 means onStop has not yet stored a time for this game. In that case the count starts
        // from the current realtime.
        this.elapsedTime = this.elapsedTime != -1 ? this.elapsedTime : SystemClock.elapsedRealtime();
        
        Log.e("WarzoneActivity", "elapsed time : "+this.elapsedTime);
        
        // The start time lives in the game controller and is set only once per game. The chrono
        // base therefore stays the same when this activity is recreated.
        if(this.gameController.getInitTime() == -1) 
            this.gameController.setInitTime(SystemClock.elapsedRealtime());
        this.chrono.setBase(this.gameController.getInitTime());
        this.chrono.start();
        this.chrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){

            @Override
            public void onChronometerTick(Chronometer chronometer) {
              
                // Shown time is elapsedTime minus base, in milliseconds. For example, a difference
                // of 125000 ms is 125 s, which shows as 2 minutes and 5 seconds, "02:05".
                long minute = ((elapsedTime - chrono.getBase())/1000)/60;
                long seconde = ((elapsedTime - chrono.getBase())/1000)%60;
                String currentTime = "";
                // Values under 10 get a leading zero. Minutes of 100 or more show with three
                // digits.
                if(minute<10)
                    currentTime += "0" + minute;
                else currentTime += minute;
                if(seconde<10)
                    currentTime += ":0" + seconde;
                else currentTime += ":" + seconde;
                chronometer.setText(currentTime);    
                // The count moves by exactly one second per tick and does not re-read the clock.
                elapsedTime+=1000;
            }});
    }

    /**
     * @return the gameController
     */
    public GameController getGameController() {
        return this.gameController;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key opens the confirmation. Other keys do nothing here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.confirmeAction("Are you sure to quit this game?", "Yes", "No");
            // getAnswer is called from a worker thread, not from the UI thread.
            Thread t = new Thread(){
                public void run(){
                  boolean r = getAnswer();
                  if(r){
                      // The menu is opened before the game controller is finalized and this
                      // activity finishes.
                      Intent openMenuActivity = new Intent("android.intent.action.MENU");
                      startActivity(openMenuActivity);
                      //on kill la gameController
                      gameController.finalize();
                      finish();
                  }
                }
            }; t.start();
        }
        // Returns true for every key, so no key reaches the default handling.
        return true;
    }


    
    /*
     * (non-Javadoc)
     * @see ca.ralbezo.bataillenavale.event.Observer#update(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public void update(String id, Object obj)
    {
        // Each branch hands its view work to runOnUiThread, so update may be called from any
        // thread. id must not be null. For the counter ids, obj must be an Integer.
        if (id.equals("compteurLocalHit"))
        {
            this.runOnUiThread(new UpdateThread(obj) {
                @Override
                public void run()
                {
                    int compteurHit = (Integer)obj;
                    mCompteurYouHit.setText("" + compteurHit);
                }
            });
        }
        if (id.equals("compteurLocalMiss"))
        {
            this.runOnUiThread(new UpdateThread(obj) {
                @Override
                public void run()
                {
                    int compteurMiss = (Integer)obj;
                    mCompteurYouMiss.setText("" + compteurMiss);
                }
            });
        }
        if (id.equals("compteurOpponentHit"))
        {
            this.runOnUiThread(new UpdateThread(obj) {
                @Override
                public void run()
                {
                    int compteurHit = (Integer)obj;
                    mCompteurOpponentHit.setText("" + compteurHit);
                }
            });
        }
        if (id.equals("compteurOpponentMiss"))
        {
            this.runOnUiThread(new UpdateThread(obj) {
                @Override
                public void run()
                {
                    int compteurMiss = (Integer)obj;
                    mCompteurOpponentMiss.setText("" + compteurMiss);
                }
            });
        }
        if(id.equals("changeTurn")){
            this.runOnUiThread(new UpdateThread(obj){
                @Override
                public void run(){
                    String whoTurn = (String)obj;
                    Log.e("WarzoneActivity" , "show " + whoTurn);
                    mWhoTurn.setText(whoTurn);
                    // Against a computer opponent the label changes but there is no pause and no
                    // popup.
                    if(!(gameController.getOpponentGameController() instanceof GameControllerComputer)){
                        //petit tempo pour que les changements s'operent
                        // The pause is posted, so the UI thread is not held meanwhile.
                        mWhoTurn.postDelayed(new Runnable() {
                            public void run() {
                                // A waiting popup shows while it is the opponent's turn. It is closed
                                // when the turn comes back. Once the game is over the end popup stays.
                                if (isGameOver)
                                    return;
                                if (!gameController.getMyPlayer().isMyTurn())
                                {
                                    printPopup("", "it's the turn of " + gameController.getOpponentPlayer().getName() + " to shoot ! Waiting...", gameController.getOpponentPlayer().getAvatarId() ,mAdb);
                                }
                                else
                                {
                                    closePopup();
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }
        if(id.equals("opponentDisconnected")){
            this.runOnUiThread(new UpdateThread(obj){
                @Override
                public void run(){
                    opponentDisconnected(true);
                } 
            });
        }
        if(id.equals("gameOver")){
            this.runOnUiThread(new UpdateThread(obj){
                @Override
                public void run(){
                    // The button is set on mAdb before printPopup is called, so the end-of-game
                    // popup carries it.
                    mAdb.setNegativeButton("Back to the Main Menu", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent openMenuActivity = new Intent("android.intent.action.MENU");
                            startActivity(openMenuActivity);
                            //on kill la gameController
                            gameController.finalize();
                            finish();
                        }
                    });
                    String winner = (String) obj;
                    isGameOver = true;
                    chrono.stop();
                    // The winner is matched by name. If both players share a name, the game reads
                    // as a win.
                    if(!winner.equals(gameController.getMyPlayer().getName()))
                        printPopup("Sorry ! Your fleet has been destroyed !",gameController.getOpponentPlayer().getAvatarId(), mAdb);
                    else
                       printPopup("Congratulation ! You have destroyed the ennemy fleet !",gameController.getMyPlayer().getAvatarId(), mAdb);
                }
            });
        }
    } 

    /**
     * \brief surcharge de la methode {@link Activity#onStop()}
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("WarzoneActivity","stop");
        // Saves the running count so the next onCreate resumes from it instead of from the current
        // realtime.
        this.gameController.setElapsedTime(this.elapsedTime);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        this.unbindDrawables(findViewById(R.id.warzoneLayout));
        this.gameController.getInitTime();
    }


    /**
     * initialisation de la classe en cas de potentielle attente. 
     */
    public class InitThread implements Runnable{

        /**
         * Sets the turn label and registers this activity as an observer. Updates sent before this
         * point do not reach the activity.
         */
        @Override
        public void run() {
          //On regarde qui commence la partie
          Log.e("WarzoneActivity" , " On regard a qui c'est le tour" );
         
          if(gameController.getMyPlayer().isMyTurn())   
              mWhoTurn.setText(gameController.getMyPlayer().getName());
          else
              mWhoTurn.setText(gameController.getOpponentPlayer().getName());
          //on ajoute le nouvel observate Warzone
          gameController.addObserver(WarzoneActivity.this);

          // Closes the waiting popup from onCreate. A new waiting popup opens if the opponent
          // shoots first.
          closePopup();
          if(!gameController.getMyPlayer().isMyTurn())
              printPopup("","it's the turn of " + gameController.getOpponentPlayer().getName() + " to shoot ! Waiting...",gameController.getOpponentPlayer().getAvatarId() ,mAdb);

        }
    }   
}
