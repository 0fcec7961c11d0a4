/*
 * Tests of a second, remote player. Before each test, a RemoteDevice named "phone-2" is wrapped in
 * a SeattlePlayerInfo and put into the game state's player map under key 2. One test connects the
 * device and plays through its controller beside the local player. The other leaves it unconnected
 * and checks that it gets no player or player state.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.elements.MultitexElement.Type;
import game.elements.SceneElement;
import game.elements.Shot;
import game.elements.player.Player;

import network.ControlHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemotePlayerTest {
    private RemoteDevice phone;
    private SeattlePlayerInfo remoteInfo;

    @Before
    public void launch() {
        GameRun.letMediaPlay();
        SeattleSpriteFactory.preselectMatrixType = Type.ALIEN;
        GameRun.launch();
        phone = new RemoteDevice("phone-2");
        remoteInfo = new SeattlePlayerInfo(2, phone);
        // Entering the info directly in the state's player map is how the game learns of the
        // device; no connection step happens here.
        BaseGame.state().getPlayers().put(2, remoteInfo);
    }

    @Test
    public void connectedPhonePlaysBesideLocalPlayer() {
        // Only a connected device joins. Pressing and releasing FUNC1 on its controller starts the
        // game, and after the matrix arrives and 2.5 s pass, both players are in the list.
        phone.setConnected(true);
        phone.getController().press(Controller.Button.FUNC1);
        phone.getController().release(Controller.Button.FUNC1);
        GameRun.frames(0.1);
        GameRun.untilMatrix();
        GameRun.frames(2.5);

        assertEquals(2, BaseGame.state().getPlayerList().size());
        Player remote = remoteInfo.getPlayer();
        assertEquals("remote-player", remote.getName());
        // The remote player's creation is logged under the tag "Seattle" with the device name in
        // brackets.
        assertTrue(ShadowLog.getLogsForTag("Seattle").toString().contains("remote-player created, remote (phone-2)"));
        assertEquals(ControlHandler.PlayerState.PLAYING, phone.getPlayerState());
        // The remote player has settled at the gravity area's top or below it, with one unit of
        // tolerance.
        assertTrue(remote.getPosition().y >= SeattleGame.game().getCreatureMatrix().getGravityArea().top - 1);

        // towards the middle, under the matrix
        float x = remote.getPosition().x;
        // The arrow is chosen to move toward x = 500. Starting at x = 300, RIGHT is held for 0.5
        // s, and the player must move more than 80 units and end nearer 500 than before.
        Controller.Button arrow = x < 500 ? Controller.Button.RIGHT : Controller.Button.LEFT;
        phone.getController().press(arrow);
        GameRun.frames(0.5);
        phone.getController().release(arrow);
        assertTrue(Math.abs(remote.getPosition().x - x) > 80 && Math.abs(remote.getPosition().x - 500) < Math.abs(x - 500));

        phone.getController().press(Controller.Button.FUNC1);
        phone.getController().press(Controller.Button.FUNC2);
        boolean fired = false;
        // Up to 150 steps of 0.1 s, stopping once the remote player scores.
        for (int i = 0; i < 150 && remoteInfo.getScore() == 0; i++) {
            GameRun.pace(0.1);
            for (SceneElement element : BaseGame.scene().elements) {
                // Only shots whose parent is the remote player are checked against the shared
                // power.
                if (element instanceof Shot && ((Shot) element).getParent() == remote) {
                    fired = true;
                    // two players share the power: 1.7 / 2 of it each
                    assertTrue(((Shot) element).getDamage() <= Shot.Type.PLASMA_1.getPower() * 0.85f + 0.001f);
                }
            }
        }
        assertTrue(fired);
        assertTrue(remoteInfo.getScore() > 0);
        // The device's score must mirror the score kept in the player info.
        assertEquals(remoteInfo.getScore(), phone.getScore());
    }

    @Test
    public void unconnectedPhoneIsLeftOut() {
        // Without a connection, starting the game leaves one player. The remote info then has no
        // player and the device no player state.
        GameRun.startGame();
        assertEquals(1, BaseGame.state().getPlayerList().size());
        assertNull(remoteInfo.getPlayer());
        assertNull(phone.getPlayerState());
    }
}
