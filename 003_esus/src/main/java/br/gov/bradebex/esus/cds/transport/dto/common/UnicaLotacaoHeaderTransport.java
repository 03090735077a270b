package br.gov.bradebex.esus.cds.transport.dto.common;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Cabeçalho de uma ficha com uma só lotação (profissional, CBO, unidade, equipe).
 */
@Getter
@Setter
public class UnicaLotacaoHeaderTransport {

	private String profissionalCNS;

	private String cboCodigo_2002;

	private String cnes;

	private String ine;

	private Date dataAtendimento;

	/**
	 * CadastroDomiciliarTransport.getCodIbge reads this as the ficha's municipality.
	 */
	private String codigoIbgeMunicipio;
}
