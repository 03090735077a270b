/*
 * Concatenates PDFs given as byte arrays into one PDF held in memory. A PdfCopy writes into a
 * ByteArrayOutputStream, and each input gets its own PdfReader. Every page of each input is
 * imported in list order, and the output bytes are read only after the document is closed.
 */
package br.ufsc.bridge.pec.backend.report;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Joins PDF documents, in the order given, into one (OpenPDF).
 */
@Component
public class ByteArrayReportPdfMerger {

	public byte[] merge(List<byte[]> pdfs) {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		Document documento = new Document();
		PdfCopy copia = new PdfCopy(documento, saida);
		documento.open();
		try {
			for (byte[] pdf : pdfs) {
				PdfReader leitor = new PdfReader(pdf);
				// PDF pages are numbered from 1, so the loop runs from 1 to getNumberOfPages
				// inclusive.
				for (int pagina = 1; pagina <= leitor.getNumberOfPages(); pagina++) {
					copia.addPage(copia.getImportedPage(leitor, pagina));
				}
				// Writes out and releases what was imported from this reader before the reader is
				// closed.
				copia.freeReader(leitor);
				leitor.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Closing the document completes the PDF in saida, so the bytes must be taken after this
		// call.
		documento.close();
		return saida.toByteArray();
	}
}
