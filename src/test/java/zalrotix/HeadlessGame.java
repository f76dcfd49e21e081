package zalrotix;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.input.KeyInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.dummy.DummyKeyInput;
import com.jme3.input.event.InputEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.NullContext;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The game itself, started headless once for the tests that need it running: its own initialize
 * loads the views, the room level and the player. Keys and mouse events handed to input() reach
 * the game through its input manager; errors on the update thread fail the next call.
 */
public final class HeadlessGame {

    private static RePest game;
    private static volatile Throwable error;
    private static final Queue<InputEvent> input = new ConcurrentLinkedQueue<InputEvent>();

    private HeadlessGame() {
    }

    public static synchronized RePest get() throws Exception {
        if (game == null) {
            game = new RePest() {
                @Override
                public void start(JmeContext.Type type, boolean waitFor) {
                    context = new NullContext() {
                        @Override
                        public KeyInput getKeyInput() {
                            return new DummyKeyInput() {
                                private RawInputListener listener;

                                @Override
                                public void setInputListener(RawInputListener listener) {
                                    this.listener = listener;
                                }

                                @Override
                                public long getInputTimeNanos() {
                                    return System.nanoTime();
                                }

                                @Override
                                public void update() {
                                    for (InputEvent e; (e = input.poll()) != null; ) {
                                        e.setTime(System.nanoTime());
                                        if (e instanceof KeyInputEvent) {
                                            listener.onKeyEvent((KeyInputEvent) e);
                                        } else if (e instanceof MouseMotionEvent) {
                                            listener.onMouseMotionEvent((MouseMotionEvent) e);
                                        } else {
                                            listener.onMouseButtonEvent((MouseButtonEvent) e);
                                        }
                                    }
                                }
                            };
                        }
                    };
                    context.setSettings(settings);
                    context.setSystemListener(this);
                    context.create(waitFor);
                }

                @Override
                public void handleError(String message, Throwable t) {
                    error = t;
                }
            };
            AppSettings settings = new AppSettings(true);
            settings.setAudioRenderer(null);
            settings.setResolution(1024, 768);
            game.setSettings(settings);
            game.start();
            // The null renderer renders nothing, so no scene processor is initialized or called,
            // and Nifty (which runs its screens' effects while it renders) never moves on: drive
            // the radar, the preview and Nifty here.
            call(() -> {
                RenderManager rm = game.getRenderManager();
                ViewPort gui = game.getGuiViewPort();
                gui.getProcessors().forEach(p -> p.initialize(rm, gui));
                game.getStateManager().attach(new BaseAppState() {
                    @Override
                    public void update(float tpf) {
                        rm.getPreViews().forEach(vp -> vp.getProcessors().forEach(p -> p.preFrame(tpf)));
                        gui.getProcessors().forEach(p -> p.postQueue(null));
                    }

                    @Override
                    protected void initialize(Application app) {
                    }

                    @Override
                    protected void cleanup(Application app) {
                    }

                    @Override
                    protected void onEnable() {
                    }

                    @Override
                    protected void onDisable() {
                    }
                });
                return true;
            });
        }
        return game;
    }

    /** Hands an input event to the game; it arrives with the next frame. */
    public static void input(InputEvent event) {
        input.add(event);
    }

    /** Runs on the update thread and returns its result, which must not be null. */
    public static <T> T call(Callable<T> c) throws Exception {
        Future<T> result = game.enqueue(c);
        for (int waited = 0; ; waited += 50) {
            if (error != null) {
                throw new AssertionError(error);
            }
            try {
                return result.get(50, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (waited > 30000) {
                    throw e;
                }
            }
        }
    }

    /** Lets the game run frame by frame until the check holds, for at most ten seconds. */
    public static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!call(check)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
