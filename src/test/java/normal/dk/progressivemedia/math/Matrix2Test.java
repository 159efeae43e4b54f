package normal.dk.progressivemedia.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera and transform maths of the normal copy (column-major, as android.opengl.Matrix). */
@RunWith(RobolectricTestRunner.class)
public class Matrix2Test
{
	static final float E = 1e-5f;

	static void assertPoint(float x, float y, float z, Vector3 v, Matrix2 m)
	{
		Vector3 p = new Vector3(v);
		p.transform(m);
		assertEquals(x, p.x, E);
		assertEquals(y, p.y, E);
		assertEquals(z, p.z, E);
	}

	@Test
	public void lookAtMovesTheEyeToTheOriginLookingDownMinusZ()
	{
		Matrix2 view = Matrix2.lookAt(new Vector3(1, 2, 3), new Vector3(1, 2, -7), new Vector3(0, 2, 0));
		assertPoint(0, 0, 0, new Vector3(1, 2, 3), view);
		assertPoint(0, 0, -10, new Vector3(1, 2, -7), view);
		assertPoint(1, 0, 0, new Vector3(2, 2, 3), view);
		assertPoint(0, 1, 0, new Vector3(1, 3, 3), view);
	}

	@Test
	public void composesInTheOrderTheCommentsGive()
	{
		Matrix2 t = new Matrix2().translate(1, 0, 0);
		Matrix2 s = new Matrix2().setScale(2, 2, 2);
		Vector3 one = new Vector3(1, 1, 1);

		// multiply stores m2 * this: translate first, then scale.
		Matrix2 m = new Matrix2();
		m.copyFrom(t);
		m.multiply(s);
		assertPoint(4, 2, 2, one, m);

		// preMultiply stores this * m2: scale first, then translate.
		m.copyFrom(t);
		m.preMultiply(s);
		assertPoint(3, 2, 2, one, m);

		m.invert();
		assertPoint(1, 1, 1, new Vector3(3, 2, 2), m);

		// 90 degrees about z, as a unit quaternion, turns x into y; (0, 0, 0, 1) is the identity.
		float h = (float)Math.sqrt(0.5);
		assertPoint(0, 1, 0, new Vector3(1, 0, 0), new Matrix2().setRotationQuaternion(0, 0, h, h));
		assertPoint(1, 1, 1, one, new Matrix2().setRotationQuaternion(0, 0, 0, 1));
		assertPoint(0, 1, 0, new Vector3(1, 0, 0), Matrix2.rotationZ(90));
		// rotate turns about x, y and z: 90 degrees about y turns x into -z.
		assertPoint(0, 0, -1, new Vector3(1, 0, 0), new Matrix2().rotate(0, 90, 0));
	}

	@Test
	public void vectorsInterpolateAndCross()
	{
		// The worked example: f = 0.25 is eased to 0.15625.
		Vector3 v = Vector3.interpolate(new Vector3(0, 0, 0), new Vector3(1, 2, -4), 0.25f);
		assertEquals(0.15625f, v.x, E);
		assertEquals(0.3125f, v.y, E);
		assertEquals(-0.625f, v.z, E);

		Vector3 c = new Vector3(1, 2, 3).cross(new Vector3(4, 5, 6));
		assertEquals(-3, c.x, E);
		assertEquals(6, c.y, E);
		assertEquals(-3, c.z, E);
	}
}
