package ru.ximc.libximc;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Standa's libximc Java binding (ru.ximc.libximc.JXimc), which no registry serves:
 * only the members ctrl.StandaGui uses, answered by one simulated stepper axis per opened device
 * instead of an 8SMC controller.
 *
 * The axis counts in microsteps (256 per step) and moves at constant speed over a travel of
 * -LIMIT..+LIMIT steps around the point where it was opened, with a limit switch at each end that
 * stops any move (GPIOFlags 0x01 right, 0x02 left, as StandaGui reads them). get_status reports
 * MvCmdSts as the last command code (1 MOVE, 2 MOVR, 3 LEFT, 4 RIGHT, 6 HOME, 8 SSTP) plus 0x80
 * while running, MoveSts 0x01 while moving and CurT in tenths of a degree (the simulated
 * controller stays at 25.3 degrees). Moves run at
 * move_settings Speed/uSpeed (homing at home_settings FastHome/uFastHome), capped by the
 * engine_settings NomSpeed when that is set. The position is worked out from the clock on every
 * call, so no thread runs behind it; all calls are synchronized on the class, except
 * command_wait_for_stop, which polls.
 */
public class JXimc {

	public static final int BORDER_STOP_LEFT = 0x02;
	public static final int BORDER_STOP_RIGHT = 0x04;

	static final int LIMIT = 4000; // steps from the opening point to each limit switch
	static final int USTEPS = 256;

	public static class brake_settings_t {
		public int BrakeFlags;
	}

	public static class edges_settings_t {
		public int BorderFlags;
	}

	public static class engine_settings_t {
		public int NomSpeed = 5000;
		public byte uNomSpeed;
	}

	public static class extio_settings_t {
	}

	public static class home_settings_t {
		public int FastHome = 500;
		public byte uFastHome;
		public int HomeFlags;
		public int HomeDelta;
	}

	public static class move_settings_t {
		public int Speed = 2000;
		public byte uSpeed;
		public short Accel = 1000;
		public short Decel = 1000;
		public int MoveFlags;
	}

	public static class status_t {
		public int CurPosition;
		public int uCurPosition;
		public int MvCmdSts;
		public int MoveSts;
		public int Flags;
		public int CurT;
		public int GPIOFlags;
		public int CurSpeed;
		public int uCurSpeed;
	}

	/** One simulated axis; positions in microsteps from the opening point. */
	static class Axis {
		double pos;
		long offset;
		long last = System.nanoTime();
		boolean running;
		int dir;
		Double target;
		double speed;
		int cmd;
		brake_settings_t brake = new brake_settings_t();
		edges_settings_t edges = new edges_settings_t();
		engine_settings_t engine = new engine_settings_t();
		home_settings_t home = new home_settings_t();
		move_settings_t move = new move_settings_t();

		void update() {
			long now = System.nanoTime();
			if (running) {
				double p = pos + dir * speed * (now - last) / 1e9;
				if (target != null && (p - target) * dir >= 0) {
					p = target;
					running = false;
				}
				if (Math.abs(p) >= LIMIT * USTEPS) {
					p = Math.signum(p) * LIMIT * USTEPS;
					running = false;
				}
				pos = p;
			}
			last = now;
		}

		void start(int code, int direction, Double to, int spd, byte uSpd) {
			update();
			double s = spd * (double) USTEPS + (uSpd & 0xFF);
			double nom = engine.NomSpeed * (double) USTEPS + (engine.uNomSpeed & 0xFF);
			speed = nom > 0 ? Math.min(s, nom) : s;
			cmd = code;
			target = to;
			dir = to == null ? direction : (int) Math.signum(to - pos);
			running = dir != 0;
			update();
		}
	}

	private static final Map<Integer, Axis> axes = new HashMap<Integer, Axis>();
	private static int nextHandle = 1;

	private static Axis axis(int id) {
		Axis a = axes.get(id);
		if (a == null)
			throw new RuntimeException("XIMC: no open device with handle " + id);
		a.update();
		return a;
	}

	/** A copy of a settings structure, so callers change the device only through set_*. */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T s) {
		try {
			T c = (T) s.getClass().getConstructor().newInstance();
			for (Field f : s.getClass().getFields())
				f.set(c, f.get(s));
			return c;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set_bindy_key(String keyFile) {
	}

	/** Any "xi-com:", "xi-net:" or "xi-emu:" URI opens a fresh axis; anything else gives -1. */
	public static synchronized int open_device(String uri) {
		if (uri == null || !uri.matches("xi-(com|net|emu):.+"))
			return -1;
		axes.put(nextHandle, new Axis());
		return nextHandle++;
	}

	public static synchronized void close_device(int id) {
		axis(id);
		axes.remove(id);
	}

	public static synchronized void command_left(int id) {
		Axis a = axis(id);
		a.start(3, -1, null, a.move.Speed, a.move.uSpeed);
	}

	public static synchronized void command_right(int id) {
		Axis a = axis(id);
		a.start(4, 1, null, a.move.Speed, a.move.uSpeed);
	}

	public static synchronized void command_move(int id, int position, short uPosition) {
		Axis a = axis(id);
		a.start(1, 0, (double) (a.offset + position * (long) USTEPS + uPosition), a.move.Speed, a.move.uSpeed);
	}

	public static synchronized void command_movr(int id, int delta, short uDelta) {
		Axis a = axis(id);
		a.start(2, 0, Math.rint(a.pos) + delta * (double) USTEPS + uDelta, a.move.Speed, a.move.uSpeed);
	}

	public static synchronized void command_sstp(int id) {
		Axis a = axis(id);
		a.running = false;
		a.cmd = 8;
	}

	/** The current position becomes 0, and so does the target of a move under way. */
	public static synchronized void command_zero(int id) {
		Axis a = axis(id);
		a.offset = Math.round(a.pos);
		if (a.target != null)
			a.target = a.pos;
	}

	/** Runs at FastHome towards the limit switch HomeFlags bit 0 points at (0 left, 1 right). */
	public static synchronized void command_home(int id) {
		Axis a = axis(id);
		a.start(6, (a.home.HomeFlags & 1) == 0 ? -1 : 1, null, a.home.FastHome, a.home.uFastHome);
	}

	public static void command_wait_for_stop(int id, int refreshIntervalMs) throws InterruptedException {
		while (true) {
			synchronized (JXimc.class) {
				if (!axis(id).running)
					return;
			}
			Thread.sleep(Math.max(1, refreshIntervalMs));
		}
	}

	public static synchronized status_t get_status(int id) {
		Axis a = axis(id);
		long p = Math.round(a.pos);
		status_t s = new status_t();
		s.CurPosition = (int) Math.floorDiv(p - a.offset, (long) USTEPS);
		s.uCurPosition = (int) Math.floorMod(p - a.offset, (long) USTEPS);
		s.MvCmdSts = a.cmd | (a.running ? 0x80 : 0);
		s.MoveSts = a.running ? 0x01 : 0;
		if (a.running) {
			s.CurSpeed = (int) (a.dir * a.speed / USTEPS);
			s.uCurSpeed = (int) (a.speed % USTEPS);
		}
		s.GPIOFlags = (p >= LIMIT * USTEPS ? 0x01 : 0) | (p <= -LIMIT * USTEPS ? 0x02 : 0);
		s.CurT = 253;
		return s;
	}

	public static synchronized brake_settings_t get_brake_settings(int id) {
		return copy(axis(id).brake);
	}

	public static synchronized void set_brake_settings(int id, brake_settings_t s) {
		axis(id).brake = copy(s);
	}

	public static synchronized edges_settings_t get_edges_settings(int id) {
		return copy(axis(id).edges);
	}

	public static synchronized void set_edges_settings(int id, edges_settings_t s) {
		axis(id).edges = copy(s);
	}

	public static synchronized engine_settings_t get_engine_settings(int id) {
		return copy(axis(id).engine);
	}

	public static synchronized void set_engine_settings(int id, engine_settings_t s) {
		axis(id).engine = copy(s);
	}

	public static synchronized extio_settings_t get_extio_settings(int id) {
		axis(id);
		return new extio_settings_t();
	}

	public static synchronized home_settings_t get_home_settings(int id) {
		return copy(axis(id).home);
	}

	public static synchronized void set_home_settings(int id, home_settings_t s) {
		axis(id).home = copy(s);
	}

	public static synchronized move_settings_t get_move_settings(int id) {
		return copy(axis(id).move);
	}
}
