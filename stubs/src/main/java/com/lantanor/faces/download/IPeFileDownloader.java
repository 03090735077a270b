package com.lantanor.faces.download;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the web framework's file download: a file the browser receives, written into the
 * HTTP response with its name, type and size.
 */
public interface IPeFileDownloader {

	void write(HttpServletRequest request, HttpServletResponse response) throws IOException;

	String mimeType();

	long fileSize();

	String fileName();
}
