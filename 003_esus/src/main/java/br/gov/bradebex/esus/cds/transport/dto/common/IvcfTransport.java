/*
 * Lombok bean nested in the procedure and home-visit child records.
 */
package br.gov.bradebex.esus.cds.transport.dto.common;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * IVCF de uma visita: resultado, sua data e os 13 sinais avaliados.
 */
@Getter
@Setter
public class IvcfTransport {

	/**
	 * Stored as given: this class does not compute the result from the sign flags, and each of
	 * those flags is a Boolean that may be null.
	 */
	private Integer resultado;

	private Date dataResultado;

	private Boolean stSgIdade;

	private Boolean stSgPercepcaoSaude;

	private Boolean stSgAvdInstrumental;

	private Boolean stSgAvdBasica;

	private Boolean stSgCognicao;

	private Boolean stSgHumor;

	private Boolean stSgAlcancePreensaoPinca;

	private Boolean stSgCapAerobicaMuscular;

	private Boolean stSgMarcha;

	private Boolean stSgContinencia;

	private Boolean stSgVisao;

	private Boolean stSgAudicao;

	private Boolean stSgComorbidade;
}
