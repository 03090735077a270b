/*
 * One visit of a home-visit record, as a Lombok bean held in
 * FichaVisitaDomiciliarMasterTransport's list. It holds citizen identification, visit reasons as a
 * list of ids, an outcome id, area and property type, measurements, coordinates and an optional
 * IVCF.
 */
package br.gov.bradebex.esus.cds.transport.dto.visitadomiciliar;

import br.gov.bradebex.esus.cds.transport.dto.common.IvcfTransport;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FichaVisitaDomiciliarChildTransport {

	private Long turno;

	private String numProntuario;

	private String cnsCidadao;

	private String cpfCidadao;

	private Boolean stCidadaoNaoPossuiCpf;

	private Long justificativaCidadaoNaoPossuiCpf;

	private Date dtNascimento;

	private Long sexo;

	private Boolean statusVisitaCompartilhadaOutroProfissional;

	private List<Long> motivosVisita;

	private Long desfecho;

	private String microArea;

	private Boolean stForaArea;

	private Long tipoDeImovel;

	private Double pesoAcompanhamentoNutricional;

	private Double alturaAcompanhamentoNutricional;

	private Integer pressaoSistolica;

	private Integer pressaoDiastolica;

	private Double temperatura;

	/**
	 * The glycemia type id and the glicemia value are separate fields, so either one may be set
	 * without the other.
	 */
	private Long tipoGlicemia;

	private Integer glicemia;

	private Double latitude;

	private Double longitude;

	/**
	 * A text reference to a household record; nothing here resolves it or checks that the record
	 * exists.
	 */
	private String uuidOrigemCadastroDomiciliar;

	private IvcfTransport ivcf;
}
