/*
 * Collects employee records from XML into a static, growable array. reset starts an empty list of
 * ten slots, each load appends one record built from the parser's positionId and employeeId tags,
 * and getEmployees trims the array to the loaded count and returns it. reset must run before the
 * first load, because the array starts null and load reads its length.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class EmployeeParser
{

	static NamedValue[] employees = null;

	static int count = 0;

	public static void reset()
	{
		employees = new NamedValue[10];
		count = 0;
	}

	public static void load(final XmlParser parser)
	{
		if (parser != null)
		{
			if (count == employees.length)
			{
				// Math.max keeps the new length at least 1 when getEmployees has trimmed an empty
				// list to length 0, where doubling would give 0 again.
				NamedValue[] tmp = new NamedValue[Math.max(1, employees.length * 2)];
				for (int i = 0; i < employees.length; i++)
					tmp[i] = employees[i];
				employees = tmp;
			}
			NamedValue[] tmp = employees;
			int idx = count++;
			NamedValue employee;
			if (parser == null)
				employee = null;
			else
			{
				employee = new NamedValue();
				while (parser.advance())
				{
					String tag = parser.getTagName();
					if (tag.equals("positionId"))
						employee.id = Integer.parseInt(parser.getContent());
					else if (tag.equals("employeeId"))
						employee.name = parser.getContent();
				}
			}
			tmp[idx] = employee;
		}
	}

	public static NamedValue[] getEmployees()
	{
		if (count < employees.length)
		{
			NamedValue[] tmp = new NamedValue[count];
			for (int i = 0; i < count; i++)
				tmp[i] = employees[i];
			employees = tmp;
		}
		return employees;
	}
}
