/*
 * Commands the presenter sends to a fichas report screen: listing the files, notices and
 * validation errors, a warning dialog, the loading buttons, and handing over a PDF or CSV
 * download.
 */
package br.gov.alnovex.report.relatoriofichas;

import br.gov.bradebex.reports.ByteArrayReportPdf;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporario;

import com.lantanor.faces.download.IPeFileDownloader;

import java.util.List;

/**
 * A tela de um relatório de fichas, como o presenter a comanda.
 */
public interface BaseRelatorioFichasView {

	void setArquivos(List<ArquivoTemporario> arquivos);

	void notifica(String titulo, String mensagem);

	void notificaValidacao(Exception e);

	void showDialogAtencao(String mensagem);

	void disableLooadingButtons();

	void downloadReport(ByteArrayReportPdf report);

	void downloadCsv(IPeFileDownloader downloader);
}
