/*
 * Compresses a response entity with gzip when the request's Accept-Encoding mentions gzip, and
 * otherwise writes it unchanged. The JAX-RS runtime injects the request headers and wraps the
 * entity writer with aroundWriteTo. The gzip stream replaces the output stream only while
 * proceed() runs.
 */
package de.obbevo.rest.interceptors;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

/**
 * Gzips the entity of resources marked with @Compress when the request accepts gzip.
 */
@Provider
@Compress
public class GZIPWriterInterceptor implements WriterInterceptor {

	@Context
	private HttpHeaders httpHeaders;

	@Override
	public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {
		List<String> acceptEncoding = httpHeaders.getRequestHeader(HttpHeaders.ACCEPT_ENCODING);
		// The header values are matched through the list's lowercase text, so "GZIP" or "deflate,
		// gzip" both count; a missing header means no compression.
		if (acceptEncoding == null || !acceptEncoding.toString().toLowerCase().contains("gzip")) {
			context.proceed();
			return;
		}
		context.getHeaders().putSingle(HttpHeaders.CONTENT_ENCODING, "gzip");
		OutputStream outputStream = context.getOutputStream();
		GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);
		context.setOutputStream(gzipStream);
		try {
			context.proceed();
		} finally {
			// finish() writes the gzip trailer without closing the container's stream, which is
			// then put back.
			gzipStream.finish();
			context.setOutputStream(outputStream);
		}
	}
}
