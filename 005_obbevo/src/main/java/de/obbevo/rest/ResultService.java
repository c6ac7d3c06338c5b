/*
 * Serves a JSON snapshot of results over GET. It looks up a JNDI data source, then uses jOOQ to
 * read the single header row and all result rows. From those rows it derives the sorted list of
 * distinct team class codes. The three parts are packed into a Result and serialized by a Gson set
 * up with a null-string adapter factory and a UTC date adapter. Any exception gives a 500 with a
 * serialized ErrorMessage, and both paths set a wildcard CORS header.
 */
package de.obbevo.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.obbevo.data.ErrorMessage;
import de.obbevo.data.Result;
import de.obbevo.database.meta.tables.Headers;
import de.obbevo.database.meta.tables.Results;
import de.obbevo.database.util.json.GsonUTCDateAdapter;
import de.obbevo.database.util.json.NullStringToEmptyAdapterFactory;
import de.obbevo.rest.interceptors.Compress;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

@Path("/service")
public class ResultService {
	
	@GET
	@Path("/get")
	@Compress
	@Produces(MediaType.APPLICATION_JSON)
	public Response getMsg(@Context HttpServletResponse response) {

		// Built before the try so that the catch block can serialize the error with the same
		// adapters.
		final Gson gson = new GsonBuilder().
				registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<Object>()).
				registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();

		try {
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource)ctx.lookup("java:/comp/env/jdbc/LiveResults");
			String output = "not connected";

			Result result = new Result();
			try (Connection conn = ds.getConnection()){
				DSLContext queryBuilder = DSL.using(conn, SQLDialect.HSQLDB);

				result.setHeader(queryBuilder.select().from(Headers.headers).fetchOneMap());

				List<Map<String, Object>> teamClassList = new ArrayList<>();
				// Rows come back ordered by out_flag and then by place; the class list built below
				// is sorted separately and does not depend on this order.
				result.setLines(queryBuilder.select().from(Results.results).orderBy(Results.results.out_flag, Results.results.place).fetchMaps());
				if (result.getLines() != null) {
					// Holds the codes already seen, so each distinct code is added to the list
					// only once.
					HashSet<String> teamClassGroup = new HashSet<>();
					for (Map<String, Object> line : result.getLines()) {
						// The row map is read by the lowercased column name, and String.valueOf
						// turns a missing or null value into the string "null", which then counts
						// as one class code.
						String teamClassCode = String.valueOf(line.get(Results.results.team_class.getName().toLowerCase()));
						if (!teamClassGroup.contains(teamClassCode)) {
							Map<String, Object> teamClassEntry = new HashMap<>();
							teamClassEntry.put("code", teamClassCode);
							teamClassList.add(teamClassEntry);
							teamClassGroup.add(teamClassCode);
						}
					}
				}
				// Plain String compareTo orders codes lexically, so "10" sorts before "9".
				Collections.sort(teamClassList, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> value1, Map<String, Object> value2) {
						return value1.get("code").toString().compareTo(value2.get("code").toString());
					}
				});
				result.setTeamClasses(teamClassList);

				output = gson.toJson(result);
			}

			response.setHeader("Access-Control-Allow-Origin", "*"); // CORS
			
			return Response.status(200).entity(output).build();

		} catch (Exception e) {
			response.setHeader("Access-Control-Allow-Origin", "*"); // CORS
			e.printStackTrace();
			return Response.status(500).entity(gson.toJson(new ErrorMessage(e))).build();
		}
	}
}
